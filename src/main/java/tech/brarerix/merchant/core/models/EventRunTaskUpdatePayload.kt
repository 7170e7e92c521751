package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Wraps the updated event run. */
@Serializable
data class EventRunTaskUpdatePayload(
    @SerialName("event_run") val eventRun: EventRunPayload? = null,
)
