/*
 * Builds one parcelable gift model from either of two entity types, with isSuperGift recording
 * which type it came from, and passes it through Android Parcels. Each secondary constructor
 * starts from the no-arg defaults, so any field its source does not set stays zero, empty or null.
 * The Parcel constructor must read fields in exactly the order and types that writeToParcel writes
 * them, with the picture list last. CREATOR.parse turns a mixed list into one Gift per element.
 */
package com.selbenex.seemore.bean

import android.os.Parcel
import android.os.Parcelable

class Gift() : Parcelable {
	var souvenirName: String = ""
	var souvenirMethod: String = ""
	var pics: MutableList<PicEntity> = ArrayList<PicEntity>()
	var sitePic: String = ""
	var num: Int = 0
	var souvenirId: Long = 0
	var discount: Double = 0.0
	var money: Double = 0.0
	var souvenirMoney: Double = 0.0
	var siteName: String? = null
	var siteId: Long = 0
	var introduce: String? = null
	var version: Int = 0
	var id: Long = 0
	var isSuperGift: Boolean = false
	var isCity: Boolean = false
	var distance: Double = 0.0

	/**
	 * num, discount and id keep their defaults of 0, and the one source money value fills both
	 * money and souvenirMoney.
	 */
	constructor(gift: NewGiftEntity) : this() {
		this.souvenirId = gift.id
		this.money = gift.money
		this.souvenirName = gift.name
		this.souvenirMoney = gift.money
		this.souvenirMethod = gift.method
		this.siteName = gift.siteName
		this.siteId = gift.siteId
		this.introduce = gift.introduce
		this.version = gift.version
		this.pics = gift.pics
		this.sitePic = gift.sitePic
		this.isSuperGift = false
		this.distance = gift.distance
		this.isCity = gift.isIsCity
	}

	/**
	 * sitePic, distance and isCity keep their defaults, because this source does not set them.
	 */
	constructor(gift: SuperLikeGiftEntity) : this() {
		this.num = gift.num
		this.souvenirId = gift.souvenirId
		this.discount = gift.discount
		this.money = gift.money
		this.souvenirName = gift.souvenirName
		this.souvenirMoney = gift.souvenirMoney
		this.souvenirMethod = gift.souvenirMethod
		this.siteName = gift.siteName
		this.siteId = gift.siteId
		this.introduce = gift.introduce
		this.version = gift.version
		// Copies into a new list, so later edits to this Gift's pics leave the source entity's
		// list unchanged.
		this.pics = gift.pics.toMutableList()
		this.id = gift.id
		this.isSuperGift = true

	}

	constructor(parcel: Parcel) : this() {
		num = parcel.readInt()
		souvenirId = parcel.readLong()
		discount = parcel.readDouble()
		money = parcel.readDouble()
		// A null string here throws. writeToParcel only writes non-null values for these fields,
		// so a normal round trip does not throw.
		souvenirName = parcel.readString()!!
		souvenirMoney = parcel.readDouble()
		souvenirMethod = parcel.readString()!!
		siteName = parcel.readString()
		siteId = parcel.readLong()
		introduce = parcel.readString()
		version = parcel.readInt()
		id = parcel.readLong()
		sitePic = parcel.readString()!!
		isSuperGift = parcel.readByte() != 0.toByte()
		isCity = parcel.readByte() != 0.toByte()
		distance = parcel.readDouble()
		// Fills the empty ArrayList made by the primary constructor. This must come last because
		// writeToParcel writes the list last.
		parcel.readTypedList(pics, PicEntity.CREATOR)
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
		parcel.writeLong(id)
		parcel.writeString(sitePic)
		parcel.writeByte(if (isSuperGift) 1 else 0)
		parcel.writeByte(if (isCity) 1 else 0)
		parcel.writeDouble(distance)
		parcel.writeTypedList(pics)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<Gift> {
		override fun createFromParcel(parcel: Parcel): Gift {
			return Gift(parcel)
		}

		override fun newArray(size: Int): Array<Gift?> {
			return arrayOfNulls(size)
		}

		/**
		 * Elements of any other type, and null elements, each become a default Gift, so the result
		 * always has items.size entries.
		 */
		fun parse(items: List<*>): List<Gift> = items.map {
			when (it) {
				is SuperLikeGiftEntity -> Gift(it)
				is NewGiftEntity -> Gift(it)
				else -> Gift()
			}
		}.toMutableList()
	}

}
