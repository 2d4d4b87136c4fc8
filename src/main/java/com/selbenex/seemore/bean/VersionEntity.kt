/*
 * Update info read from JSON, where the forced flag may arrive as compulsory or isCompulsory. It
 * is passed between components as a Parcelable.
 */
package com.selbenex.seemore.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 版本信息
 */
data class VersionEntity(
    val versionNo: Int = 0,
    val versionName: String = "",
    val content: String = "",
    val link: String = "",
    @SerializedName(value = "compulsory", alternate = ["isCompulsory"])
    val isCompulsory: Boolean = false
) : Parcelable {

    /**
     * Reads in writeToParcel's order. The flag comes back true for any nonzero byte, and
     * writeToParcel writes only 1 or 0.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(versionNo)
        parcel.writeString(versionName)
        parcel.writeString(content)
        parcel.writeString(link)
        parcel.writeByte(if (isCompulsory) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<VersionEntity> {
        override fun createFromParcel(parcel: Parcel): VersionEntity = VersionEntity(parcel)

        override fun newArray(size: Int): Array<VersionEntity?> = arrayOfNulls(size)
    }
}
