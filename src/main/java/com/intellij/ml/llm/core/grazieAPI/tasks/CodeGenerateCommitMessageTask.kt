/*
 * Builds a task call for "code-generate-commit-message" with the same slow tag and diff/text
 * parameters as the edit task; only the task name differs.
 */
package com.intellij.ml.llm.core.grazieAPI.tasks

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag
import ai.grazie.utils.attributes.Attributes

object CodeGenerateCommitMessageTask {
  val name = TaskName("code-generate-commit-message")

  object LLM {
    object IJ {
      object Slow {
        val tag = TaskTag("llm-ij-slow-default")
        data class Params(val diff: String, val text: String) : TaskParameters() {
          // The keys "diff" and "text" are sent as given.
          override val attributes = Attributes.build {
            text("diff", diff)
            text("text", text)
          }
        }
      }
    }
  }

  /**
   * Pass diff before text, since both are strings and a swap still compiles.
   */
  fun default(diff: String, text: String): TaskCall = TaskCall(name.tag(LLM.IJ.Slow.tag), LLM.IJ.Slow.Params(diff, text))
}
