/*
 * Builds task calls for single-line code completion, and declares the parameter types and model
 * tags for each variant. The four factory methods each take the task name, tag it with a Tiny Jet
 * tag for one language, and pair it with Jet parameters that hold the prefix and suffix text. The
 * LLM and FLCC groups declare their own parameter shapes and tag strings, but no factory here uses
 * them. Every Params type exposes its fields as text attributes and is serialized through the
 * shared TaskParameters serializer.
 */
package ai.grazie.model.task.library.code

import ai.grazie.model.jet.JetModel
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag
import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.Serializable

object CodeOneLineCompleteTask {
    val name: TaskName = TaskName("code-one-line-complete")

    /**
     * These factories never set filepath, so the call's attributes hold only prefix and suffix.
     * Small tags cannot be reached through these methods.
     */
    fun python(prefix: String, suffix: String): TaskCall = TaskCall(name.tag(Jet.Python.Tiny.tag), Jet.Params(prefix, suffix))

    fun kotlin(prefix: String, suffix: String): TaskCall = TaskCall(name.tag(Jet.Kotlin.Tiny.tag), Jet.Params(prefix, suffix))

    fun csharp(prefix: String, suffix: String): TaskCall = TaskCall(name.tag(Jet.CSharp.Tiny.tag), Jet.Params(prefix, suffix))

    fun hcl(prefix: String, suffix: String): TaskCall = TaskCall(name.tag(Jet.HCL.Tiny.tag), Jet.Params(prefix, suffix))

    object Jet {
        @Serializable(TaskParameters.Serializer::class)
        data class Params(val prefix: String, val suffix: String, val filepath: String? = null) : TaskParameters() {
            override val attributes: Attributes
                get() = Attributes.build {
                    text("prefix", prefix)
                    text("suffix", suffix)
                    // A null filepath leaves the attribute out entirely rather than writing empty
                    // text, so consumers see either two or three attributes.
                    filepath?.let { text("filepath", it) }
                }
        }

        object Python {
            object Tiny {
                /**
                 * Each Jet tag reuses the tag string of the matching JetModel entry, while the LLM
                 * and FLCC tags below are literal strings.
                 */
                val tag = TaskTag(JetModel.Python.Tiny.tag)
            }

            object Small {
                val tag = TaskTag(JetModel.Python.Small.tag)
            }
        }

        object Kotlin {
            object Small {
                val tag = TaskTag(JetModel.Kotlin.Small.tag)
            }

            object Tiny {
                val tag = TaskTag(JetModel.Kotlin.Tiny.tag)
            }
        }

        object CSharp {
            object Tiny {
                val tag = TaskTag(JetModel.CSharp.Tiny.tag)
            }
        }

        object HCL {
            object Tiny {
                val tag = TaskTag(JetModel.HCL.Tiny.tag)
            }

            object Small {
                val tag = TaskTag(JetModel.HCL.Small.tag)
            }
        }
    }

    object LLM {
        @Serializable(TaskParameters.Serializer::class)
        data class Params(val context: String) : TaskParameters() {
            override val attributes: Attributes
                get() = Attributes.build {
                    text("context", context)
                }
        }

        object Python {
            object Replit {
                val tag = TaskTag("python-replit-basic")
            }

            object StarCoder {
                val tag = TaskTag("python-starcoder-basic")
            }

            object LLAMA {
                object Code {
                    object Small {
                        val tag = TaskTag("python-codellama-7b-basic")
                    }

                    object Medium {
                        val tag = TaskTag("python-codellama-13b-basic")
                    }
                }
            }
        }
    }

    object FLCC {
        @Serializable(TaskParameters.Serializer::class)
        data class Params(val context: String, val filename: String) : TaskParameters() {
            override val attributes: Attributes
                get() = Attributes.build {
                    text("context", context)
                    text("filename", filename)
                }
        }

        object Python {
            val tag = TaskTag("python-flcc-basic")
        }
    }
}
