package ai.grazie.quota

import ai.grazie.utils.mpp.time.Timestamp
import kotlinx.serialization.Serializable

/**
 * The [next] tariff and the moment it applies.
 */
@Serializable
data class QuotaRefill(val next: QuotaTariff, val at: Timestamp)
