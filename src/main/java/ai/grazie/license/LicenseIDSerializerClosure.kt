/*
 * Function object that wraps a raw string into a LicenseID.
 */
package ai.grazie.license

internal object LicenseIDSerializerClosure : (String) -> LicenseID {
    override fun invoke(it: String): LicenseID = LicenseID(it)
}
