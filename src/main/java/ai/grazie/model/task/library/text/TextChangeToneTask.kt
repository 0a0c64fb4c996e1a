/*
 * Builds task calls that ask for a piece of text to be rewritten in one of five tones. Each public
 * function pairs the shared task name, tagged with its variant's tag from LLM.Basic, with a Params
 * holding the text and its language, so the five differ only in the tag. Params is serialized
 * through TaskParameters.Serializer and exposes its two fields as text attributes.
 */
package ai.grazie.model.task.library.text

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag
import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.Serializable

/**
 * Task: Change Tone
 */
public object TextChangeToneTask {
    /**
     * Shared by every tone; each call narrows it with name.tag(...), so the tone travels in the
     * tag rather than in a separate task name.
     */
    public val name: TaskName = TaskName("text-change-tone")

    // region Invoke

    public fun confident(text: String, lang: String): TaskCall =
        TaskCall(
            task = name.tag(LLM.Basic.Confident.tag),
            params = LLM.Basic.Params(
                text = text, lang = lang
            )
        )

    // endregion Invoke

    // region Invoke

    public fun friendly(text: String, lang: String): TaskCall =
        TaskCall(
            task = name.tag(LLM.Basic.Friendly.tag),
            params = LLM.Basic.Params(
                text = text, lang = lang
            )
        )

    // endregion Invoke

    // region Invoke

    public fun inclusive(text: String, lang: String): TaskCall =
        TaskCall(
            task = name.tag(LLM.Basic.Inclusive.tag),
            params = LLM.Basic.Params(
                text = text, lang = lang
            )
        )

    // endregion Invoke

    // region Invoke

    public fun professional(text: String, lang: String): TaskCall =
        TaskCall(
            task = name.tag(LLM.Basic.Professional.tag),
            params = LLM.Basic.Params(
                text = text, lang = lang
            )
        )

    // endregion Invoke

    // region Invoke

    public fun technical(text: String, lang: String): TaskCall =
        TaskCall(
            task = name.tag(LLM.Basic.Technical.tag),
            params = LLM.Basic.Params(
                text = text, lang = lang
            )
        )

    // endregion Invoke

    // region Groups
    public object LLM {
        // Holds one nested object per tone plus the single Params type that all five invoke
        // functions share.
        public object Basic {
            // region Variants
            public object Confident {
                /**
                 * Tone tags follow the llm-basic-<tone> pattern; adding a tone means a new object
                 * here and a matching invoke function above.
                 */
                public val tag: TaskTag = TaskTag("llm-basic-confident")
            }

            public object Friendly {
                public val tag: TaskTag = TaskTag("llm-basic-friendly")
            }

            public object Inclusive {
                public val tag: TaskTag = TaskTag("llm-basic-inclusive")
            }

            public object Professional {
                public val tag: TaskTag = TaskTag("llm-basic-professional")
            }

            public object Technical {
                public val tag: TaskTag = TaskTag("llm-basic-technical")
            }
            // endregion Variants

            // region Parameters
            @Serializable(TaskParameters.Serializer::class)
            public data class Params(public val text: String, public val lang: String) : TaskParameters() {
                /**
                 * Computed once when the object is constructed, from the constructor values; since
                 * copy() also runs the constructor, a copied Params gets attributes matching its
                 * own text and lang.
                 */
                public override val attributes: Attributes = Attributes.build {
                    // The attribute keys match the property names, so renaming one side alone
                    // would make the attributes disagree with the fields.
                    text("text", text)
                    text("lang", lang)
                }
            }
            // endregion Parameters
        }
    }
    // endregion Groups
}
