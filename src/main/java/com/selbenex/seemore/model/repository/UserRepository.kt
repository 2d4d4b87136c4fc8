/*
 * Singleton that maps user account operations onto the user API: profile reads and edits, album
 * photos, recharge and VIP, reports, withdrawals, QR and invite codes, and shipping details. Most
 * methods copy parameters into a HashMap under the server's key names, for example avatar goes out
 * as photo, and pass it to the inherited getJsonBody. completeAnonymous and the two paged record
 * lists serialise an entity with Gson instead. Each call's Observable goes through transform, and
 * the object keeps no state between calls.
 */
package com.selbenex.seemore.model.repository

import com.selbenex.seemore.bean.BasePageEntity
import com.selbenex.seemore.bean.CodeEntity
import com.selbenex.seemore.bean.ConsumptionRecordEntity
import com.selbenex.seemore.bean.DownLineEntity
import com.selbenex.seemore.bean.IndustryEntity
import com.selbenex.seemore.bean.LoginResultEntity
import com.selbenex.seemore.bean.PointsDetailsEntity
import com.selbenex.seemore.bean.SearchEntity
import com.selbenex.seemore.bean.UpdateAppEntity
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.model.retrofit.RetrofitHelper
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

object UserRepository : BaseRepository() {

    /**
     * 获取用户基本信息
     * */
    fun getUserCoreInfo(): Observable<UserEntity> {
        return transform(RetrofitHelper.userApi.getUserCoreInfo())
    }

    /**
     * 获取用户动态信息
     * */
    fun getUserInfoDynamic(): Observable<UserEntity> {
        return transform(RetrofitHelper.userApi.getUserInfoDynamic())
    }

    /**
     * 完善用户信息
     * */
    fun completeUserInfo(
        avatar: String,
        nickname: String,
        sex: Int,
        birthday: String
    ): Observable<JsonObject> {
        val map = HashMap<String, Any>()
        // The avatar parameter is sent under the key photo and nickname under nickName, so
        // renaming the parameters does not change the body.
        map["photo"] = avatar
        map["nickName"] = nickname
        map["sex"] = sex
        map["birthday"] = birthday
        return transform(RetrofitHelper.userApi.completeUserInfo(getJsonBody(map)))
    }

    /**
     * 完善匿名用户信息
     * */
    fun completeAnonymous(
        avatar: String,
        nickname: String
    ): Observable<LoginResultEntity> {
        // Only defaultNickName and defaultPhoto are set here. Every other UserEntity field is
        // serialised with whatever value its constructor gives it.
        val userEntity = UserEntity()
        userEntity.defaultNickName = nickname
        userEntity.defaultPhoto = avatar
        return transform(
            RetrofitHelper.userApi.completeAnonymous(
                Gson().toJson(
                    userEntity,
                    UserEntity::class.java
                ).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            )
        )
    }

    /**
     * 获取用户信息
     * */
    fun getUserInfo(): Observable<UserEntity> {
        // The no-argument getUserInfo and getUserInfo(id) are overloads that call different API
        // methods. The id version passes the id as a direct argument rather than in a body.
        return transform(RetrofitHelper.userApi.getUserInfo())
    }

    /**
     * 获取用户详细信息
     * */
    fun getUserInfo(id: Long): Observable<UserEntity> {
        return transform(RetrofitHelper.userApi.getUserInfo(id))
    }


    /**
     * 更新用户信息
     * */
    fun updateUserInfo(userInfo: HashMap<String, Any>): Observable<Any> {
        // The caller's map is sent as it is, so its keys must already be the server's field names.
        return transform(RetrofitHelper.userApi.updateUserInfo(getJsonBody(userInfo)))
    }

    /**
     * 更新用户标签
     * */
    fun updateTags(tags: HashMap<String, Any>): Observable<Any> {
        // updateTags reuses the updateUserInfo endpoint, and the tag map is neither checked nor
        // reshaped here.
        return transform(RetrofitHelper.userApi.updateUserInfo(getJsonBody(tags)))
    }

    /**
     * 更新用户行业
     * */
    fun updateIndustry(industry: IndustryEntity): Observable<Any> {
        val map = HashMap<String, Any>()
        // updateIndustry also reuses updateUserInfo, sending the industry's id and name as
        // sysVocationId and sysVocationName.
        map["sysVocationId"] = industry.id
        map["sysVocationName"] = industry.name
        return transform(RetrofitHelper.userApi.updateUserInfo(getJsonBody(map)))
    }


    /**
     * 新增照片
     * */
    fun updateAlbum(url: String, number: Int): Observable<Long> {
        val map = HashMap<String, Any>()
        // id 0 and status 0 are always sent for a new photo. Only number, the field
        // updateAlbumPosition later changes, and pic vary.
        map["id"] = 0
        map["number"] = number
        map["pic"] = url
        map["status"] = 0
        return transform(RetrofitHelper.userApi.updateAlbum(getJsonBody(map)))
    }

    /**
     * 修改照片顺序
     * */
    fun updateAlbumPosition(id: String, number: Int): Observable<Long> {
        val map = HashMap<String, Any>()
        // Here id is a String, unlike deleteAlbum's Long, so it is placed in the body as a string
        // value next to the new number.
        map["id"] = id
        map["number"] = number
        return transform(RetrofitHelper.userApi.updateAlbumPosition(getJsonBody(map)))
    }

    /**
     * 更新头像、昵称
     * */
    fun updatePhotoNick(nickname: String, photo: String): Observable<Any> {
        val map = HashMap<String, Any>()
        map["nickName"] = nickname
        map["photo"] = photo
        return transform(RetrofitHelper.userApi.updatePhotoNick(getJsonBody(map)))
    }

    /**
     * 删除相册中某照片，id：照片id
     * */
    fun deleteAlbum(id: Long): Observable<Any> {
        val map = HashMap<String, Any>()
        map["id"] = id
        // Unlike the other methods, the raw map is passed without getJsonBody, so how it is
        // encoded depends on how deleteAlbum is declared in the API.
        return transform(RetrofitHelper.userApi.deleteAlbum(map))
    }

    /**
     * 获取IM Token
     * */
    fun imToken(): Observable<LoginResultEntity> {
        return transform(RetrofitHelper.userApi.imToken())
    }

    /**
     * 充值
     * */
    fun recharge(
        id: Long,
        payType: String
    ): Observable<String> {
        val map = HashMap<String, Any>()
        map["id"] = id
        map["payType"] = payType
        return transform(RetrofitHelper.userApi.recharge(getJsonBody(map)))
    }

    /**
     * vip积分明细
     * */
    fun svipIntegral(page: Int): Observable<BasePageEntity<PointsDetailsEntity>> {
        val searchEntity = SearchEntity()
        // Pages hold 15 records. svipIntegral and consumptionRecord build the same SearchEntity
        // body and differ only in the endpoint and the item type.
        searchEntity.page = page
        searchEntity.pageSize = 15
        return transform(
            RetrofitHelper.userApi.svipIntegral(
                Gson().toJson(
                    searchEntity,
                    SearchEntity::class.java
                ).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            )
        )
    }

    /**
     * 消费记录
     * */
    fun consumptionRecord(page: Int): Observable<BasePageEntity<ConsumptionRecordEntity>> {
        val searchEntity = SearchEntity()
        searchEntity.page = page
        searchEntity.pageSize = 15
        return transform(
            RetrofitHelper.userApi.consumptionRecord(
                Gson().toJson(
                    searchEntity,
                    SearchEntity::class.java
                ).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            )
        )
    }

    /**
     * 开通VIP也可以续费
     * */
    fun vip(field: String): Observable<Any> {
        val map = HashMap<String, Any>()
        map["field"] = field
        return transform(RetrofitHelper.userApi.vip(getJsonBody(map)))
    }

    /**
     * 恢复、暂停
     * */
    fun status(): Observable<Any> {
        // No parameters are sent, so the call itself carries no choice between resuming and
        // pausing.
        return transform(RetrofitHelper.userApi.status())
    }

    /**
     * 更新经纬度
     * */
    fun updateLocation(
        latitude: Double,
        longitude: Double,
        regionId: Long,
        regionName: String
    ): Observable<UpdateAppEntity> {
        // Latitude and longitude are always sent together with the region id and name, and the
        // response is read as an UpdateAppEntity.
        val map = HashMap<String, Any>()
        map["latitude"] = latitude
        map["longitude"] = longitude
        map["regionId"] = regionId
        map["regionName"] = regionName
        return transform(RetrofitHelper.userApi.updateLocation(getJsonBody(map)))
    }

    /**
     * 举报
     * */
    fun report(
        consumerId: Long,
        consumerNickName: String,
        consumerPassivityId: Long,
        consumerPassivityNickName: String,
        content: String
    ): Observable<Any> {
        val map = HashMap<String, Any>()
        // Both the reporting user and the reported user are identified by id and nickname, using
        // the consumer and consumerPassivity key prefixes.
        map["consumerId"] = consumerId
        map["consumerNickName"] = consumerNickName
        map["consumerPassivityId"] = consumerPassivityId
        map["consumerPassivityNickName"] = consumerPassivityNickName
        map["content"] = content
        return transform(RetrofitHelper.userApi.report(getJsonBody(map)))
    }

    /**
     * 修改手机号
     * */
    fun changePhone(phoneNumber: String, code: String): Observable<Any> {
        val map = HashMap<String, Any>()
        map["phoneNumber"] = phoneNumber
        map["code"] = code
        return transform(RetrofitHelper.userApi.changePhone(getJsonBody(map)))
    }

    /**
     * 是否可提现
     * */
    fun trade(): Observable<Any> {
        return transform(RetrofitHelper.userApi.trade())
    }

    /**
     * 余额提现
     * */
    fun apply(
        alipayName: String,
        alipayPhone: String,
        consumerId: Long,
        num: Int
    ): Observable<Any> {
        val map = HashMap<String, Any>()
        map["alipayName"] = alipayName
        map["alipayPhone"] = alipayPhone
        map["consumerId"] = consumerId
        // num is an Int, so the withdrawal amount is always sent as a whole number.
        map["num"] = num
        return transform(RetrofitHelper.userApi.apply(getJsonBody(map)))
    }

    /**
     * 添加微信二维码
     * */
    fun uploadQr(weChatCode: String): Observable<Any> {
        val map = HashMap<String, Any>()
        // The key is wechatCode in lower case, not the parameter's weChatCode spelling.
        map["wechatCode"] = weChatCode
        return transform(RetrofitHelper.userApi.uploadQr(getJsonBody(map)))
    }

    /**
     * 查看自己二维码
     * */
    fun getQr(): Observable<String> {
        return transform(RetrofitHelper.userApi.getQr())
    }

    /**
     * 生成邀请码
     * */
    fun applyCode(): Observable<Any> {
        val map = HashMap<String, Any>()
        // applyCode posts an empty map, unlike the calls with no body such as trade and getQr.
        return transform(RetrofitHelper.userApi.applyCode(getJsonBody(map)))
    }

    /**
     * 邀请码列表
     * */
    fun codeList(page: Int): Observable<BasePageEntity<CodeEntity>> {
        val map = HashMap<String, Any>()
        // codeList and downLineList send their paging as a map rather than a SearchEntity, with
        // the same fixed pageSize of 15.
        map["page"] = page
        map["pageSize"] = 15
        return transform(RetrofitHelper.userApi.codeList(getJsonBody(map)))
    }

    /**
     * 下线列表
     * */
    fun downLineList(page: Int): Observable<BasePageEntity<DownLineEntity>> {
        val map = HashMap<String, Any>()
        map["page"] = page
        map["pageSize"] = 15
        return transform(RetrofitHelper.userApi.downLineList(getJsonBody(map)))
    }

    /**
     * 测试接口
     * */
    fun test(): Observable<Any> {
        return transform(RetrofitHelper.userApi.test())
    }

    /**
     * 完善寄送信息（姓名、电话、地址）
     * */
    fun updateExpress(
        name: String,
        phone: String,
        address: String
    ): Observable<Any> {
        val map = HashMap<String, Any>()
        // Each value goes under an express-prefixed key: name as expressName, phone as
        // expressPhone and address as expressAddress.
        map["expressName"] = name
        map["expressPhone"] = phone
        map["expressAddress"] = address
        return transform(RetrofitHelper.userApi.updateExpress(getJsonBody(map)))
    }
}
