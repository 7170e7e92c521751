package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

/** One task row of an event run. */
@Serializable
data class EventRunTaskItem(
    val id: Int = 0,
    val title: String? = null,
    val status: String? = null,
) {
    /**
     * Exact, case-sensitive match; a null or unknown status leaves both flags false.
     */
    val isDone get() = status == "done"
    val isSkipped get() = status == "skipped"
}
