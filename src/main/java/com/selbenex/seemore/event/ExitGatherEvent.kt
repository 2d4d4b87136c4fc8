/*
 * Empty marker class with no fields, so its type alone carries the meaning.
 */
package com.selbenex.seemore.event

class ExitGatherEvent
