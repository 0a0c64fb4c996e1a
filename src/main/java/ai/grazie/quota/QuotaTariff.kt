package ai.grazie.quota

import ai.grazie.utils.mpp.money.Credit
import ai.grazie.utils.mpp.time.Duration
import kotlinx.serialization.Serializable

/**
 * [amount] credits granted every [duration].
 */
@Serializable
data class QuotaTariff(val amount: Credit, val duration: Duration)
