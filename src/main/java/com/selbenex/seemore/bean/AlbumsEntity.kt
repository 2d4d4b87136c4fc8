/*
 * Album item that can be passed between Android components as a Parcelable, written and read field
 * by field in one fixed order.
 */
package com.selbenex.seemore.bean

import android.os.Parcel
import android.os.Parcelable

data class AlbumsEntity(
    var id: Long,
    var number: Int,
    var pic: String,
    var status: Int
) : Parcelable {

    /**
     * Reads id, number, pic and status in exactly the order writeToParcel writes them; a null pic
     * string throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeInt(number)
        parcel.writeString(pic)
        parcel.writeInt(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android builds instances through this CREATOR, which delegates to the Parcel constructor;
     * newArray returns an array of nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<AlbumsEntity> {
        override fun createFromParcel(parcel: Parcel): AlbumsEntity {
            return AlbumsEntity(parcel)
        }

        override fun newArray(size: Int): Array<AlbumsEntity?> {
            return arrayOfNulls(size)
        }
    }

}
