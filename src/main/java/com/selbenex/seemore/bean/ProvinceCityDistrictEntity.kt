package com.selbenex.seemore.bean

/**
 * 省、市、区
 */
data class ProvinceCityDistrictEntity(val id: Long = 0, val name: String? = null)
