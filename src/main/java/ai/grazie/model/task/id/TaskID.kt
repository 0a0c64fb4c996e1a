package ai.grazie.model.task.id

import ai.grazie.utils.StringValueClassSerializer
import kotlinx.serialization.Serializable

/**
 * A task name with a tag, written "name:tag", e.g. "text-translate:llm-basic".
 */
@Serializable(with = TaskID.Serializer::class)
data class TaskID(val name: TaskName, val tag: TaskTag) {
    /**
     * Reads the "name:tag" form; text without a ':' throws IllegalArgumentException.
     */
    constructor(id: String) : this(
        TaskName(id.substringBefore(":").also { require(":" in id) { "Task id must be name:tag, got $id" } }),
        TaskTag(id.substringAfter(":")),
    )

    object Serializer : StringValueClassSerializer<TaskID>("TaskID", TaskIdFromString, TaskIdToString)

    override fun toString(): String = "$name:$tag"
}
