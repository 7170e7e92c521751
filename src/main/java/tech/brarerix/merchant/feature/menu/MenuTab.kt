package tech.brarerix.merchant.feature.menu

/**
 * Five tabs; reordering constants shifts every later ordinal and entries position.
 */
private enum class MenuTab { Items, Banquet, DineIn, Modifiers, Templates }
