/*
 * Names three quota endpoints that have no request class: one for the current quota and two for
 * its refill and tariff metadata. Each response wraps its single value in a field called current,
 * so the JSON key is the same for all three.
 */
package ai.grazie.api.gateway.api

import ai.grazie.model.cloud.API
import ai.grazie.quota.Quota
import ai.grazie.quota.QuotaRefill
import ai.grazie.quota.QuotaTariff
import kotlinx.serialization.Serializable

object QuotaAPI {
    object Get : API {
        override val path: String = "/quota/get"

        @Serializable
        data class Response(val current: Quota)
    }

    object Metadata {
        object Refill : API {
            override val path: String = "/quota/metadata/refill"

            @Serializable
            data class Response(val current: QuotaRefill)
        }

        object Tariff : API {
            override val path: String = "/quota/metadata/tariff"

            @Serializable
            data class Response(val current: QuotaTariff)
        }
    }
}
