package com.selbenex.seemore.event

import com.selbenex.seemore.enums.DrawerType

/**
 * Holds a DrawerType and an Int target, which defaults to -1 when omitted.
 */
class OpenDrawerEvent(val type: DrawerType, val target: Int = -1)
