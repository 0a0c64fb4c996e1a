package ai.grazie.quota

import ai.grazie.license.LicenseID
import ai.grazie.utils.mpp.money.Credit
import ai.grazie.utils.mpp.time.Timestamp
import kotlinx.serialization.Serializable

/**
 * Credits spent ([current]) out of [maximum] under [license], for the period that ends at [until].
 */
@Serializable
data class Quota(val license: LicenseID, val current: Credit, val maximum: Credit, val until: Timestamp)
