/*
 * Defines the paraphrase task. default() builds a TaskCall from the task name, tagged with
 * LLM.Basic.tag, and a Params that holds the text and language. Params exposes both values as text
 * attributes.
 */
package ai.grazie.model.task.library.text

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag
import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

object TextParaphraseTask {
    val name = TaskName("text-paraphrase")

    /**
     * For example, default("hi there", "en") returns a TaskCall that pairs the llm-basic tagged
     * name with Params(text = "hi there", lang = "en").
     */
    fun default(text: String, lang: String): TaskCall = TaskCall(name.tag(LLM.Basic.tag), LLM.Basic.Params(text, lang))

    object LLM {
        object Basic {
            val tag = TaskTag("llm-basic")

            data class Params(val text: String, val lang: String) : TaskParameters() {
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
