/*
 * Holds a parcelable picture record of link, num and id. Gift passes lists of these through
 * Parcels with CREATOR.
 */
package com.selbenex.seemore.bean

import android.os.Parcel
import android.os.Parcelable

data class PicEntity(
	val link: String,
	val num: Int,
	val id: Long
) : Parcelable {
	/**
	 * Reads a string, an int and a long in the same order writeToParcel writes them. A null link
	 * throws here.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString()!!,
		parcel.readInt(),
		parcel.readLong()
	) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(link)
		parcel.writeInt(num)
		parcel.writeLong(id)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<PicEntity> {
		override fun createFromParcel(parcel: Parcel): PicEntity {
			return PicEntity(parcel)
		}

		override fun newArray(size: Int): Array<PicEntity?> {
			return arrayOfNulls(size)
		}
	}

}
