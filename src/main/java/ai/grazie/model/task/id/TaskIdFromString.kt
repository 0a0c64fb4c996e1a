package ai.grazie.model.task.id

/**
 * Parses a [TaskID] from its string form.
 */
internal object TaskIdFromString : (String) -> TaskID {
    /**
     * Any string is passed straight to the TaskID constructor; rejecting bad input is left to it.
     */
    override fun invoke(it: String) = TaskID(it)
}
