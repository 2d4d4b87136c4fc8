/*
 * checked and isChecked share one field; because it is declared in the body, it stays out of the
 * data class's equals, hashCode and copy.
 */
package com.selbenex.seemore.bean

/**
 * VIP套餐，money为总价，price为每天价格
 */
data class VIPItemEntity(
    val id: Long = 0,
    val name: String = "",
    val money: Double = 0.0,
    val price: Double = 0.0
) {
    /**
     * 是否选中（本地状态），两种写法都有调用：checked 与 isChecked
     */
    @JvmField
    var checked: Boolean = false

    var isChecked: Boolean
        get() = checked
        set(value) {
            checked = value
        }
}
