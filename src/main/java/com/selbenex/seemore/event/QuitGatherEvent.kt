package com.selbenex.seemore.event

/**
 * Empty class with no fields, usable only as a type marker.
 */
class QuitGatherEvent
