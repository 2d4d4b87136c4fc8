package com.selbenex.seemore.bean

/**
 * 地区列表（res/raw/region 的根）
 */
data class RegionList(val region: List<RegionEntity>? = null)
