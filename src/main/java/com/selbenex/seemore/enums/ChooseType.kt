/*
 * Two choices a selection can target: Industry or Tag.
 */
package com.selbenex.seemore.enums

enum class ChooseType {
    Industry, Tag
}
