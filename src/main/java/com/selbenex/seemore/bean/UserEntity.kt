/*
 * Holds one user's profile, account, location, membership and delivery fields as mutable
 * properties and makes them Parcelable, so an instance can be flattened into a Parcel and rebuilt.
 * writeToParcel emits the fields in a fixed sequence. The Parcel constructor, reached through
 * CREATOR.createFromParcel, reads them back in that same sequence, so the two must stay in
 * lockstep. The no-argument constructor supplies empty lists and zero, false or null defaults, and
 * the Parcel constructor relies on those lists existing before it fills them in place.
 */
package com.selbenex.seemore.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 满射用户
 */
class UserEntity : Parcelable {
    /**
     * 多媒体相册
     */
    var albums: MutableList<AlbumsEntity> = mutableListOf()

    /**
     * 版本号
     */
    var appVersion: String? = null

    /**
     * 星座
     */
    var astro: String? = null

    /**
     * 生日
     */
    var birthday: String? = null

    /**
     * 创建日期
     */
    var createDate: Long = 0

    /**
     * 默认昵称
     */
    var defaultNickName: String? = null

    /**
     * 默认头像
     */
    var defaultPhoto: String? = null

    /**
     * 钻石
     */
    var diamond: Double = 0.0

    /**
     * id
     */
    var id: Long = 0

    /**
     * 是否信息完善
     */
    var isInformation = false

    /**
     * 是否锁定
     */
    var isLock = false

    /**
     * 上次签到时间
     */
    var lastSigned = 0

    /**
     * 纬度
     */
    var latitude: Double = 0.0

    /**
     * 点赞数
     */
    var likeNumber = 0

    /**
     * 经度
     */
    var longitude: Double = 0.0

    /**
     * 昵称
     */
    var nickName: String? = null

    /**
     * 编号
     */
    var number = 0

    /**
     * 手机号
     */
    var phone: String? = null

    /**
     * 手机系统版本
     */
    var phoneSysVersion: String? = null

    /**
     * 头像
     */
    var photo: String? = null

    /**
     * 地区代码
     */
    var regionId = 0

    /**
     * 性别
     */
    var sex = 0

    /**
     * 位置
     */
    var site: String? = null

    /**
     * 是否已SVIP
     */
    var svip = false

    /**
     * SVIP启动时间
     */
    var svipStartTime: String? = null

    /**
     * 系统职业代码
     */
    var sysVocationId: Long = 0

    /**
     * 系统职业名称
     */
    var sysVocationName: String? = null

    /**
     * vip等级
     */
    var vipGrade = 0

    /**
     * VIP到期时间
     */
    var vipTime: Long = 0

    /**
     * 生肖
     */
    var zodiac: String? = null

    /**
     * 距离
     */
    var distance: Double = 0.0

    /**
     *  聚会位置id
     */
    var siteId: Long = 0

    /**
     * 聚会id
     */
    var gatheringId: Long = 0

    /**
     * 点赞数
     */
    var adore = 0

    /**
     * Has no description of its own; it travels through the parcel as an Int right after adore.
     */
    var whisper = 0

    /**
     * 个人标签
     */
    var tags: MutableList<TagEntity> = mutableListOf()


    /**
     * 积分
     */
    var integral = 0

    /**
     * 状态
     */
    var status: String? = null

    /**
     * 金额
     */
    var reward: Double = 0.0

    /**
     * 地区名称
     */
    var regionName: String? = null

    /**
     * 快递地址
     */
    var expressAddress: String? = null

    /**
     * 快递名称
     */
    var expressName: String? = null

    /**
     * 快递手机号
     */
    var expressPhone: String? = null

    /**
     * 超级喜欢
     */
    var superLike = false


    /**
     * Leaves every property at its declared default: empty albums and tags, zero numbers, false
     * flags and null strings.
     */
    constructor() {}

    /**
     * Reads values in exactly the order writeToParcel writes them. Parcel keeps no field names, so
     * a read out of step shifts every later value into the wrong property or misreads its type.
     * Delegating to this() first is what creates the albums and tags lists that readTypedList
     * fills.
     */
    constructor(parcel: Parcel) : this() {
        // readTypedList replaces the list's contents with the elements read, each one built by
        // AlbumsEntity.CREATOR.
        parcel.readTypedList(albums, AlbumsEntity.CREATOR)
        appVersion = parcel.readString()
        astro = parcel.readString()
        birthday = parcel.readString()
        createDate = parcel.readLong()
        defaultNickName = parcel.readString()
        defaultPhoto = parcel.readString()
        diamond = parcel.readDouble()
        id = parcel.readLong()
        // Booleans travel as a single byte and any non-zero byte reads as true, so a written 1
        // gives true and 0 gives false.
        isInformation = parcel.readByte() != 0.toByte()
        lastSigned = parcel.readInt()
        latitude = parcel.readDouble()
        likeNumber = parcel.readInt()
        // isLock is read here, after likeNumber, rather than where it is declared; this matches
        // the write order and must change together with it.
        isLock = parcel.readByte() != 0.toByte()
        longitude = parcel.readDouble()
        nickName = parcel.readString()
        number = parcel.readInt()
        phone = parcel.readString()
        phoneSysVersion = parcel.readString()
        photo = parcel.readString()
        regionId = parcel.readInt()
        sex = parcel.readInt()
        site = parcel.readString()
        svip = parcel.readByte() != 0.toByte()
        svipStartTime = parcel.readString()
        sysVocationId = parcel.readLong()
        sysVocationName = parcel.readString()
        vipGrade = parcel.readInt()
        vipTime = parcel.readLong()
        zodiac = parcel.readString()
        distance = parcel.readDouble()
        siteId = parcel.readLong()
        gatheringId = parcel.readLong()
        adore = parcel.readInt()
        whisper = parcel.readInt()
        // tags sits between whisper and integral on both the read and the write side.
        parcel.readTypedList(tags, TagEntity.CREATOR)
        integral = parcel.readInt()
        status = parcel.readString()
        reward = parcel.readDouble()
        regionName = parcel.readString()
        expressAddress = parcel.readString()
        expressName = parcel.readString()
        expressPhone = parcel.readString()
        superLike = parcel.readByte() != 0.toByte()
    }

    /**
     * Writes the fields in the sequence the Parcel constructor expects, so adding a property means
     * adding a write here and a read at the same position there. flags is not used.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The list is written together with its size, so the reader knows how many AlbumsEntity
        // entries follow.
        parcel.writeTypedList(albums)
        parcel.writeString(appVersion)
        parcel.writeString(astro)
        parcel.writeString(birthday)
        parcel.writeLong(createDate)
        parcel.writeString(defaultNickName)
        parcel.writeString(defaultPhoto)
        parcel.writeDouble(diamond)
        parcel.writeLong(id)
        // Encodes true as 1 and false as 0 in one byte.
        parcel.writeByte(if (isInformation) 1 else 0)
        parcel.writeInt(lastSigned)
        parcel.writeDouble(latitude)
        parcel.writeInt(likeNumber)
        parcel.writeByte(if (isLock) 1 else 0)
        parcel.writeDouble(longitude)
        parcel.writeString(nickName)
        parcel.writeInt(number)
        parcel.writeString(phone)
        parcel.writeString(phoneSysVersion)
        parcel.writeString(photo)
        parcel.writeInt(regionId)
        parcel.writeInt(sex)
        parcel.writeString(site)
        parcel.writeByte(if (svip) 1 else 0)
        parcel.writeString(svipStartTime)
        parcel.writeLong(sysVocationId)
        parcel.writeString(sysVocationName)
        parcel.writeInt(vipGrade)
        parcel.writeLong(vipTime)
        parcel.writeString(zodiac)
        parcel.writeDouble(distance)
        parcel.writeLong(siteId)
        parcel.writeLong(gatheringId)
        parcel.writeInt(adore)
        parcel.writeInt(whisper)
        parcel.writeTypedList(tags)
        parcel.writeInt(integral)
        parcel.writeString(status)
        parcel.writeDouble(reward)
        parcel.writeString(regionName)
        parcel.writeString(expressAddress)
        parcel.writeString(expressName)
        parcel.writeString(expressPhone)
        parcel.writeByte(if (superLike) 1 else 0)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android finds the static CREATOR field every Parcelable needs in order
     * to be rebuilt.
     */
    companion object CREATOR : Parcelable.Creator<UserEntity> {
        override fun createFromParcel(parcel: Parcel): UserEntity {
            return UserEntity(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls, for the framework to populate.
         */
        override fun newArray(size: Int): Array<UserEntity?> {
            return arrayOfNulls(size)
        }
    }


}
