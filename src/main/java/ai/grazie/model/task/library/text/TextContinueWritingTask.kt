/*
 * Builds the single task call that asks for text to be continued: default() tags the task name
 * with LLM.Basic.tag and pairs it with a Params carrying the text and its language, which Params
 * exposes as "text" and "lang" attributes for serialization through TaskParameters.Serializer.
 */
package ai.grazie.model.task.library.text

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag
import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.Serializable

public object TextContinueWritingTask {
    public val name: TaskName = TaskName("text-continue-writing")

    // region Invoke

    public fun default(text: String, lang: String): TaskCall =
        TaskCall(
            task = name.tag(LLM.Basic.tag),
            params = LLM.Basic.Params(
                text = text, lang = lang
            )
        )

    // endregion Invoke

    // region Groups
    public object LLM {
        // With only one variant, the tag sits directly on Basic instead of in per-variant objects
        // as in the tone task.
        public object Basic {
            // region Variants
            public val tag: TaskTag = TaskTag("llm-basic")
            // endregion Variants

            // region Parameters
            @Serializable(TaskParameters.Serializer::class)
            public data class Params(public val text: String, public val lang: String) : TaskParameters() {
                // Built at construction from the constructor values, so copies made with copy()
                // get matching attributes.
                public override val attributes: Attributes = Attributes.build {
                    text("text", text)
                    text("lang", lang)
                }
            }
            // endregion Parameters
        }
    }
    // endregion Groups
}
