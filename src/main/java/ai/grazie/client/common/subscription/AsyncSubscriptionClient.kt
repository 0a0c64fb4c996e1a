/*
 * Defines push-based entity subscriptions, plus an adapter that decodes the string payloads of an
 * inner client into typed values before handing them to the caller's callback.
 */
package ai.grazie.client.common.subscription

import ai.grazie.utils.json.JSON
import ai.grazie.utils.mpp.UUID
import kotlinx.serialization.KSerializer

public interface AsyncSubscriptionClient<E> {
    public data class Session(public val id: UUID)

    public suspend fun subscribe(onEntity: suspend (E) -> Unit): Session
    public suspend fun unsubscribe(session: Session)

    public class WithSerializer<E>(
        public val inner: AsyncSubscriptionClient<String>,
        public val serializer: KSerializer<E>,
        public val json: JSON = JSON.Default
    ) : AsyncSubscriptionClient<E> {
        override suspend fun subscribe(onEntity: suspend (E) -> Unit): Session =
            inner.subscribe { onEntity(json.parse(serializer, it)) }

        // Sessions come from the inner client and pass through unchanged.
        override suspend fun unsubscribe(session: Session) {
            inner.unsubscribe(session)
        }
    }
}
