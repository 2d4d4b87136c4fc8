/*
 * Holds one gift option's count, prices, discount, site and pictures, and makes it Parcelable so
 * Android can pass it between components. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, and CREATOR calls that constructor when Android rebuilds the object.
 */
package com.selbenex.seemore.bean

import android.os.Parcel
import android.os.Parcelable

data class SuperLikeGiftEntity(
    val num: Int,
    val souvenirId: Long,
    val discount: Double,
    val money: Double,
    val souvenirName: String,
    val souvenirMoney: Double,
    val souvenirMethod: String,
    val siteName: String?,
    val siteId: Long,
    val introduce: String?,
    val version: Int,
    val pics: List<PicEntity>,
    val id: Long
):Parcelable {
    /**
     * Reads are positional, so swapping two reads of the same type silently assigns values to the
     * wrong properties, and a type mismatch shifts every later read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readLong(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readInt(),
        ArrayList<PicEntity>().apply { parcel.readTypedList(this, PicEntity.CREATOR) },
        parcel.readLong()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(num)
        parcel.writeLong(souvenirId)
        parcel.writeDouble(discount)
        parcel.writeDouble(money)
        parcel.writeString(souvenirName)
        parcel.writeDouble(souvenirMoney)
        parcel.writeString(souvenirMethod)
        parcel.writeString(siteName)
        parcel.writeLong(siteId)
        parcel.writeString(introduce)
        parcel.writeInt(version)
        // Each PicEntity is written through its own writeToParcel, and the constructor reads the
        // list back into a fresh ArrayList using PicEntity.CREATOR.
        parcel.writeTypedList(pics)
        parcel.writeLong(id)
    }

    /**
     * Returning 0 declares no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SuperLikeGiftEntity> {
        override fun createFromParcel(parcel: Parcel): SuperLikeGiftEntity {
            return SuperLikeGiftEntity(parcel)
        }

        override fun newArray(size: Int): Array<SuperLikeGiftEntity?> {
            return arrayOfNulls(size)
        }
    }
}
