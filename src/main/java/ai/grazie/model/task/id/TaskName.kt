package ai.grazie.model.task.id

import ai.grazie.utils.StringValueClassSerializer
import kotlinx.serialization.Serializable

/**
 * Name of the task.
 * Stored in lower case and may not contain ':'. Can be deserialized from a string, and serialized to a string.
 */
@Serializable(with = TaskName.Serializer::class)
public class TaskName(name: String) {
    /**
     * Lowercasing here makes names normalized before any comparison or serialization.
     */
    public val name: String = name.lowercase()

    init {
        // The check runs on the lowercased value, so mixed-case input passes if it has no ':'.
        require(":" !in this.name) { "Task name may not contain semicolon" }
    }

    public infix fun tag(tag: TaskTag): TaskID = TaskID(this, tag)

    public object Serializer : StringValueClassSerializer<TaskName>("TaskName", { TaskName(it) }, { it.name })

    override fun toString(): String = name
    /**
     * Equality and hashing use only the lowercased name, so "Code" and "code" are equal.
     */
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is TaskName -> false
        else -> name == other.name
    }

    override fun hashCode(): Int = name.hashCode()
}
