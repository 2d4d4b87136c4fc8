/*
 * Two drawer sides, LeftMenu and RightContacts, which OpenDrawerEvent carries.
 */
package com.selbenex.seemore.enums

enum class DrawerType {
    LeftMenu,
    RightContacts,
}
