/*
 * Contract for list items that have a fixed id and a mutable selected flag.
 */
package com.selbenex.seemore.bean

/**
 * 能被选择的实体类
 */
interface ChosenEntity {
    val id: Long
    var chosen: Boolean
}
