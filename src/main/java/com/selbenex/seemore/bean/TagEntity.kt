/*
 * Represents a selectable tag with an id, a name, a discard flag and a mutable chosen state
 * exposed through ChosenEntity, and parcels it for passing between Android components.
 */
package com.selbenex.seemore.bean

import android.os.Parcel
import android.os.Parcelable

data class TagEntity(override val id: Long, val discard: Boolean, val name: String, override var chosen : Boolean):ChosenEntity,
    Parcelable {
    /**
     * Booleans travel as single bytes, written as 1 or 0, and any nonzero byte reads as true; the
     * read order must stay id, discard, name, chosen.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readByte() != 0.toByte()
    ) {
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeByte(if (discard) 1 else 0)
        parcel.writeString(name)
        parcel.writeByte(if (chosen) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TagEntity> {
        override fun createFromParcel(parcel: Parcel): TagEntity {
            return TagEntity(parcel)
        }

        override fun newArray(size: Int): Array<TagEntity?> {
            return arrayOfNulls(size)
        }
    }
}
