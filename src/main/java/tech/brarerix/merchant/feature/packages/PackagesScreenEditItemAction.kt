/*
 * A click handler object that, when invoked, makes the given package the current one being edited.
 */
package tech.brarerix.merchant.feature.packages

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.MerchantPackageItem

internal class PackagesScreenEditItemAction(
    private val item: MerchantPackageItem,
    private val editing: MutableState<MerchantPackageItem?>,
) : () -> Unit {
    override fun invoke() {
        editing.value = item
    }
}
