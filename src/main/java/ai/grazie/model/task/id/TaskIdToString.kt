package ai.grazie.model.task.id

/**
 * Turns a [TaskID] into its string form.
 */
internal object TaskIdToString : (TaskID) -> String {
    /**
     * Relies on TaskID.toString giving the form TaskIdFromString reads back.
     */
    override fun invoke(it: TaskID) = it.toString()
}
