/*
 * Function object that reads the id string back out of a LicenseID.
 */
package ai.grazie.license

internal object LicenseIDSerializerClosure2 : (LicenseID) -> String {
    override fun invoke(it: LicenseID): String = it.id
}
