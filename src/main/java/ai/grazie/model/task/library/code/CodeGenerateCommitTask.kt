package ai.grazie.model.task.library.code

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag
import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.Serializable

/**
 * Task `code-generate-commit`.
 *
 * __Description__:  Generate commit
 */
public object CodeGenerateCommitTask {
    /**
     * Lowercase with no ':', so TaskName keeps this value unchanged.
     */
    public val name: TaskName = TaskName("code-generate-commit")

    /**
     * A convenient way to call task [name] with adapter [LLM.Basic.tag].
     */
    public fun default(diff: String): TaskCall = TaskCall(name.tag(LLM.Basic.tag), LLM.Basic.Params(diff))

    /**
     * All the adapters supported by task.
     */
    public object LLM {
        /**
         * Adapter `llm-basic`.
         */
        public object Basic {
            /**
             * Corresponding [TaskTag]
             */
            public val tag: TaskTag = TaskTag("llm-basic")

            /**
             * Parameters for calling the adapter.
             *
             * @param diff -- git diff with modifications for generating commit.
             */
            @Serializable(TaskParameters.Serializer::class)
            public data class Params(val diff: String) : TaskParameters() {
                // Built once when Params is created; the diff is stored under the "diff" text key.
                override val attributes: Attributes = Attributes.build {
                    text("diff", diff)
                }
            }
        }
    }
}
