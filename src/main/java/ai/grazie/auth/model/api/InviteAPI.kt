/*
 * Declares the invite route template, and absolute fills in a concrete code.
 */
package ai.grazie.auth.model.api

import ai.grazie.model.cloud.API

object InviteAPI : API {
    override val path: String = "/invite/{code}"

    fun absolute(code: String): String {
        return "/invite/$code"
    }
}
