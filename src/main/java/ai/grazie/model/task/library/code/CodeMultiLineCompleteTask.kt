package ai.grazie.model.task.library.code

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag
import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.Serializable

/**
 * Task `code-multi-line-complete`.
 *
 * __Description__:  Multi-line code completion
 */
public object CodeMultiLineCompleteTask {
    public val name: TaskName = TaskName("code-multi-line-complete")

    /**
     * A convenient way to call task [name] with adapter [All.Google.Fast.tag].
     */
    public fun fast(prefix: String, suffix: String = ""): TaskCall = TaskCall(name.tag(All.Google.Fast.tag), Params(prefix, suffix))

    /**
     * A convenient way to call task [name] with adapter [All.Google.Slow.tag].
     */
    public fun slow(prefix: String, suffix: String = ""): TaskCall = TaskCall(name.tag(All.Google.Slow.tag), Params(prefix, suffix))

    /**
     * All the adapters supported by task.
     */
    public object All {
        /**
         * Google adapters.
         */
        public object Google {
            /**
             * Adapter `all-google-fast`.
             */
            public object Fast {
                /**
                 * Corresponding [TaskTag]
                 */
                public val tag: TaskTag = TaskTag("all-google-fast")
            }

            /**
             * Adapter `all-google-slow`.
             */
            public object Slow {
                /**
                 * Corresponding [TaskTag]
                 */
                public val tag: TaskTag = TaskTag("all-google-slow")
            }
        }
    }

    /**
     * Parameters for calling the adapter.
     *
     * @param prefix -- prefix.
     * @param suffix -- suffix.
     */
    @Serializable(TaskParameters.Serializer::class)
    public data class Params(val prefix: String, val suffix: String) : TaskParameters() {
        /**
         * A getter rather than a stored value, so a new Attributes is built on every read.
         */
        override val attributes: Attributes
            get() = Attributes.build {
                text("prefix", prefix)
                // The suffix is always written, even when empty, so both keys are always present.
                text("suffix", suffix)
            }
    }
}
