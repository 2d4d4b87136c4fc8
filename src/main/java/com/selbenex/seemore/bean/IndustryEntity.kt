/*
 * Holds an industry option with a fixed id and name and a mutable chosen flag from ChosenEntity.
 */
package com.selbenex.seemore.bean

class IndustryEntity(
	override val id: Long,
	val name: String,
	override var chosen: Boolean
) : ChosenEntity
