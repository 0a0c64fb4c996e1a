/*
 * Defines the translation task. default() wraps the LLM.Basic Params in a TaskCall addressed by
 * the task name tagged llm-basic. The text and lang fields of Params become text attributes.
 */
package ai.grazie.model.task.library.text

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag
import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

object TextTranslateTask {
    val name = TaskName("text-translate")

    fun default(text: String, lang: String): TaskCall = TaskCall(name.tag(LLM.Basic.tag), LLM.Basic.Params(text, lang))

    object LLM {
        object Basic {
            val tag = TaskTag("llm-basic")

            data class Params(val text: String, val lang: String) : TaskParameters() {
                // This is set once when Params is constructed; since its fields are read-only
                // vals, the attributes stay in step with them.
                override val attributes: Attributes = Attributes.build {
                    text("text", text)
                    text("lang", lang)
                }

                companion object {
                    fun serializer(): KSerializer<Params> = TaskParameters.Serializer as KSerializer<Params>
                }
            }
        }
    }
}
