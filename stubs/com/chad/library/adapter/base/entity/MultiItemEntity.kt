// Stand-in written for this app: replaces BaseRecyclerViewAdapterHelper's MultiItemEntity (com.chad.library, 2.x),
// which no registry serves. Kotlin, because the app overrides it with a property (`override val itemType`).
package com.chad.library.adapter.base.entity

interface MultiItemEntity {
    val itemType: Int
}
