/*
 * Defines the five menu tabs, each tied to a string resource for its label.
 */
package tech.brarerix.merchant.feature.menu

import androidx.annotation.StringRes
import tech.brarerix.merchant.R

internal enum class MenuTab(@StringRes val labelRes: Int) {
    Items(R.string.menu_tab_items),
    Banquet(R.string.menu_tab_banquet),
    DineIn(R.string.menu_tab_dine),
    Modifiers(R.string.menu_tab_modifiers),
    Templates(R.string.menu_tab_templates),
}
