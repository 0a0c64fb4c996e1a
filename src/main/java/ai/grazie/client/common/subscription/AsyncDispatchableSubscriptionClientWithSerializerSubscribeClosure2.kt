package ai.grazie.client.common.subscription

/**
 * Parses a raw entity string with the client's serializer and passes it to [onEntity].
 */
internal class AsyncDispatchableSubscriptionClientWithSerializerSubscribeClosure2<D : Any>(
    private val onEntity: suspend (NotifyID?, D) -> Unit,
    private val receiver: AsyncDispatchableSubscriptionClient.WithSerializer<D>,
) {
    /**
     * Parsing happens before onEntity runs, so a parse failure propagates to the caller and
     * onEntity is never invoked for that entity.
     */
    suspend operator fun invoke(myId: NotifyID?, entity: String) {
        onEntity(myId, receiver.json.parse(receiver.serializer, entity))
    }
}
