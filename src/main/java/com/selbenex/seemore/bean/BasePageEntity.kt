/*
 * Generic paging wrapper with record and page counts plus that page's items, empty by default.
 */
package com.selbenex.seemore.bean

class BasePageEntity<T> {
     var recordsTotal: Int=0
    var pageNo: Int = 0
    var pageSize:Int=0
    var recordsPages:Int =0
    var data:List<T> = mutableListOf()



}
