/*
 * Defines the one-line text completion task: its name, a Params type that carries the context
 * string, and two tags under Grazie. Unlike the other text tasks, it has no default() factory.
 */
package ai.grazie.model.task.library.text

import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag
import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

object TextOneLineCompleteTask {
    val name = TaskName("text-one-line-complete")

    data class Params(val context: String) : TaskParameters() {
        // This is a custom getter, so the attribute set is rebuilt from context on every read
        // instead of once at construction.
        override val attributes: Attributes
            get() = Attributes.build {
                text("context", context)
            }

        companion object {
            fun serializer(): KSerializer<Params> = TaskParameters.Serializer as KSerializer<Params>
        }
    }

    object Grazie {
        object Always   { val tag = TaskTag("grazie-always") }
        object Moderate { val tag = TaskTag("grazie-moderate") }
    }
}
