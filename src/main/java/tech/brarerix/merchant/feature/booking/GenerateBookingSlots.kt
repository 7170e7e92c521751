/*
 * Sends one slot-generation request built from the form's from, to and overwrite states. While it
 * runs, busy stays raised, and afterwards result holds either a summary or an error message.
 */
package tech.brarerix.merchant.feature.booking

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.SlotsGenerateBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal suspend fun generateBookingSlots(
    busy: MutableState<Boolean>,
    api: MerchantConsoleApi,
    from: MutableState<String>,
    to: MutableState<String>,
    overwrite: MutableState<Boolean>,
    result: MutableState<String>,
) {
    busy.value = true
    // runCatching catches any thrown failure, so control always reaches the reset of busy at the
    // end.
    runCatching {
        api.generateSlots(
            SlotsGenerateBody(
                from = from.value,
                to = to.value,
                overwriteEmpty = overwrite.value,
            ),
        )
    }
        .onSuccess { r ->
            val created = r.created
            val updated = r.updated
            // With updated = 2 the suffix reads "，更新 2 个"; when updated is null, orEmpty leaves
            // the suffix blank.
            val updPart = updated?.let { "，更新 $it 个" }.orEmpty()
            result.value = "已生成 $created 个档期$updPart"
        }
        .onFailure { e ->
            result.value = e.message ?: "生成失败"
        }
    busy.value = false
}
