/*
 * Names the two inventory tabs, ingredients and recipes, in declaration order.
 */
package tech.brarerix.merchant.feature.kitchen

internal enum class InventoryTab { Ingredients, Recipes }
