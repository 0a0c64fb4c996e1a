/*
 * Builds a task call for "code-edit-commit-message" by pairing the name, tagged with the slow tag,
 * with a diff and text as attributes.
 */
package com.intellij.ml.llm.core.grazieAPI.tasks

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag
import ai.grazie.utils.attributes.Attributes

object CodeEditCommitMessageTask {
  val name = TaskName("code-edit-commit-message")

  object LLM {
    object IJ {
      object Slow {
        val tag = TaskTag("llm-ij-slow-default")
        data class Params(val diff: String, val text: String) : TaskParameters() {
          // The key strings "diff" and "text" are what the call carries.
          override val attributes = Attributes.build {
            text("diff", diff)
            text("text", text)
          }
        }
      }
    }
  }

  /**
   * Argument order is diff first, then text; both are strings, so a swap still compiles.
   */
  fun default(diff: String, text: String): TaskCall = TaskCall(name.tag(LLM.IJ.Slow.tag), LLM.IJ.Slow.Params(diff, text))
}
