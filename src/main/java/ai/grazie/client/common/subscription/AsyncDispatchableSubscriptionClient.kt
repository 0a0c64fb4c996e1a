/*
 * Delivers each notification to a callback with its sender's NotifyID, or null when there is none.
 * WithSerializer wraps a subscription of raw strings and decodes each payload with serializer and
 * json before the callback sees it. Unsubscribe passes the session from subscribe straight to the
 * inner client.
 */
package ai.grazie.client.common.subscription

import ai.grazie.utils.json.JSON
import kotlinx.serialization.KSerializer

/**
 * A subscription whose notifications carry the [NotifyID] of their sender, if any.
 */
public interface AsyncDispatchableSubscriptionClient<E> {
    public suspend fun subscribe(onEntity: suspend (NotifyID?, E) -> Unit): AsyncSubscriptionClient.Session
    public suspend fun unsubscribe(session: AsyncSubscriptionClient.Session)

    public class WithSerializer<E>(
        public val inner: AsyncDispatchableSubscriptionClient<String>,
        public val serializer: KSerializer<E>,
        public val json: JSON = JSON.Default
    ) : AsyncDispatchableSubscriptionClient<E> {
        // The sender id passes through unchanged; only the payload is decoded.
        override suspend fun subscribe(onEntity: suspend (NotifyID?, E) -> Unit): AsyncSubscriptionClient.Session =
            inner.subscribe { id, entity -> onEntity(id, json.parse(serializer, entity)) }

        override suspend fun unsubscribe(session: AsyncSubscriptionClient.Session) {
            inner.unsubscribe(session)
        }
    }
}
