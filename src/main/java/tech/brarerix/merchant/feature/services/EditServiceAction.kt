/*
 * Click callback that opens editing for one service by storing that service in the shared editing
 * state.
 */
package tech.brarerix.merchant.feature.services

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.MerchantServiceItem

/** 打开服务编辑弹窗：把选中的服务设为正在编辑的项 */
internal class EditServiceAction(
  private val item: MerchantServiceItem,
  private val editing: MutableState<MerchantServiceItem?>,
) : Function0<Unit> {
  override fun invoke() {
    editing.value = item
  }
}
