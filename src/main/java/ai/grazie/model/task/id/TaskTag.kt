package ai.grazie.model.task.id

import ai.grazie.utils.StringValueClassSerializer
import kotlinx.serialization.Serializable

/**
 * The variant of a task, e.g. the model or adapter that serves it.
 */
@Serializable(with = TaskTag.Serializer::class)
data class TaskTag(val tag: String) {
    init {
        require(":" !in tag) { "Task tag may not contain semicolon" }
    }

    object Serializer : StringValueClassSerializer<TaskTag>("TaskTag", { TaskTag(it) }, { it.tag })

    override fun toString(): String = tag
}
