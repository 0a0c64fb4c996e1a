package ai.grazie.license

import ai.grazie.utils.StringValueClassSerializer
import kotlinx.serialization.Serializable

/**
 * The id of a licence, written as its plain string.
 */
@Serializable(with = LicenseID.Serializer::class)
data class LicenseID(val id: String) {
    object Serializer : StringValueClassSerializer<LicenseID>("LicenseID", LicenseIDSerializerClosure, LicenseIDSerializerClosure2)
}
