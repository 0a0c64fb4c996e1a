/*
 * Defines the summarize task in two variants. LLM.Basic, which default() builds, takes a word
 * count and a language. Grazie.Extractive takes token bounds, and the caller must wrap it in a
 * TaskCall. Each Params turns its fields into int and text attributes.
 */
package ai.grazie.model.task.library.text

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag
import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

object TextSummarizeTask {
    val name = TaskName("text-summarize")

    /**
     * For example, default("some text", 50, "en") returns Params(text = "some text", words = 50,
     * lang = "en") under the llm-basic tagged name.
     */
    fun default(text: String, words: Int, lang: String): TaskCall = TaskCall(
        name.tag(LLM.Basic.tag), LLM.Basic.Params(text, words, lang))

    object LLM {
        object Basic {
            val tag = TaskTag("llm-basic")

            data class Params(val text: String, val words: Int, val lang: String) : TaskParameters() {
                override val attributes: Attributes = Attributes.build {
                    int("words", words)
                    text("text", text)
                    text("lang", lang)
                }

                companion object {
                    fun serializer(): KSerializer<Params> = TaskParameters.Serializer as KSerializer<Params>
                }
            }
        }
    }

    object Grazie {
        object Extractive {
            val tag = TaskTag("grazie-extractive")

            /**
             * minTokens and maxTokens are copied into the attributes as given; no ordering or
             * range check is applied here.
             */
            data class Params(val text: String, val minTokens: Int, val maxTokens: Int) : TaskParameters() {
                override val attributes: Attributes = Attributes.build {
                    int("minTokens", minTokens)
                    int("maxTokens", maxTokens)
                    text("text", text)
                }

                companion object {
                    /**
                     * Returns the shared TaskParameters.Serializer cast to this type, so the base
                     * class serializer handles encoding.
                     */
                    fun serializer(): KSerializer<Params> = TaskParameters.Serializer as KSerializer<Params>
                }
            }
        }
    }
}
