/*
 * Names the three prep detail tabs: summary, orders and ingredients.
 */
package tech.brarerix.merchant.feature.kitchen

internal enum class PrepDetailTab { Summary, Orders, Ingredients }
