package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

// ── Slots Generate ────────────────────────────────────────────────────────────
@Serializable
data class SlotsGenerateResult(
    val created: Int = 0,
    val updated: Int? = null,
)
