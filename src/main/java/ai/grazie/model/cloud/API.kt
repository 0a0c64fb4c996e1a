package ai.grazie.model.cloud

/**
 * One endpoint of the service, named by its path below the server URL.
 */
interface API {
    val path: String

    /**
     * The full URL on [serverUrl], e.g. "http://localhost:8080" and "/user/get" give "http://localhost:8080/user/get".
     */
    fun url(serverUrl: String): String = serverUrl.trimEnd('/') + path
}
