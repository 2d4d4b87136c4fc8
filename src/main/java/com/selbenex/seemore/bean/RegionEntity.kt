/*
 * A region node that nests child regions to any depth and travels between screens as a Parcelable.
 * The Parcel constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.selbenex.seemore.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 地区，type 如 PROVINCE、CITY、COUNTY
 */
data class RegionEntity(
    val id: Int = 0,
    val name: String = "",
    val alias: String = "",
    val type: String = "",
    val children: List<RegionEntity> = listOf()
) : Parcelable {

    /**
     * children are rebuilt recursively through CREATOR; a null list read from the Parcel becomes
     * an empty one.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.createTypedArrayList(CREATOR) ?: listOf<RegionEntity>()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(alias)
        parcel.writeString(type)
        parcel.writeTypedList(children)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RegionEntity> {
        override fun createFromParcel(parcel: Parcel): RegionEntity = RegionEntity(parcel)

        override fun newArray(size: Int): Array<RegionEntity?> = arrayOfNulls(size)
    }
}
