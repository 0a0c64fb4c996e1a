package ai.grazie.client.common

/**
 * A client that adds the service's own authentication to every request of [baseHTTPClient].
 */
interface SuspendableWithCloudAuth : SuspendableHTTPClient {
    val baseHTTPClient: SuspendableHTTPClient
}
