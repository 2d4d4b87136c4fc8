/*
 * Holds a GatherEntity; justName defaults to false and, unlike gather, can be changed later.
 */
package com.selbenex.seemore.event

import com.selbenex.seemore.bean.GatherEntity

class JoinGatherEvent(val gather: GatherEntity, var justName: Boolean = false)
