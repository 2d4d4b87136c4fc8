package com.selbenex.seemore.bean

import com.google.gson.annotations.SerializedName

/**
 * @Description：上传图片后的结果实体
 */
data class UploadImageResultEntity(
    @SerializedName("image-type")
    var imagetype: String,
    @SerializedName("image-frames")
    var imageframes: Int,
    @SerializedName("image-height")
    var imageheight: Int,
    var code: Int,
    var file_size: Int,
    @SerializedName("image-width")
    var imagewidth: Int,
    var url: String,
    var time: Int,
    var message: String,
    var mimetype: String
)
