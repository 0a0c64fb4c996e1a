/*
 * Wraps a given path string into an anonymous API implementation exposing it.
 */
package ai.grazie.model.cloud.utils

import ai.grazie.model.cloud.API

public object APIUtils {
    public fun absolute(path: String): API {
        return object : API {
            override val path: String = path
        }
    }
}
