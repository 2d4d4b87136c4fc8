/*
 * Generic response wrapper holding an integer code, an optional message and an optional payload of
 * type T.
 */
package com.selbenex.seemore.bean

 class BaseEntity<T> {
    /**响应码  */
    var c: Int = 0
    /**提示信息  */
    var m: String? = null
    /**数据  */
     var d: T? = null

    override fun toString(): String {
        return "BaseEntity{" +
                "c=" + c +
                ", m='" + m + '\'' +
                ", d=" + d +
                '}'
    }
}
