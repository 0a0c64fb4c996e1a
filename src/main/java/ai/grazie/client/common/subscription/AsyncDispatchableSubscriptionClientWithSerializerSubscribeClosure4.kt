package ai.grazie.client.common.subscription

/**
 * Parses a raw entity string with the client's serializer and passes it to [body].
 */
internal class AsyncDispatchableSubscriptionClientWithSerializerSubscribeClosure4<D : Any>(
    private val body: suspend (NotifyID?, D?) -> Unit,
    private val receiver: AsyncDispatchableSubscriptionClient.WithSerializer<D?>,
) {
    /**
     * The receiver's type argument is D?, so the parsed value may be null and is handed to body
     * unchanged.
     */
    suspend operator fun invoke(myId: NotifyID?, entity: String) {
        body(myId, receiver.json.parse(receiver.serializer, entity))
    }
}
