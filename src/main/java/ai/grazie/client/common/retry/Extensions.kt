/*
 * Runs a client call up to total times, pausing between failures as the strategy directs.
 */
package ai.grazie.client.common.retry

import ai.grazie.client.common.SuspendableHTTPClient
import kotlinx.coroutines.delay

public suspend fun <T> SuspendableHTTPClient.withRetry(
    total: Int,
    strategy: ClientRetryStrategy,
    on: (Throwable) -> Boolean,
    block: suspend (SuspendableHTTPClient) -> T,
): T {
    (0..<total).forEach {
        try {
            return block(this)
        } catch (t: Throwable) {
            // Rethrows when the predicate rejects the error or no attempts remain.
            if (!on(t) || it + 1 >= total) throw t

            delay(strategy.delay(it + 1).millis)
        }
    }

    // Reached only when total is zero or negative, since the loop body never runs.
    error("Should not be here")
}
