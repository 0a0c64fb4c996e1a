/*
 * Builds the call that asks the AI service to convert a whole file's text from one language to
 * another. The task name is tagged with the slow IJ tag, and the parameters carry the file and
 * both language ids as three text attributes.
 */
package com.intellij.ml.llm.core.grazieAPI.tasks

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag
import ai.grazie.utils.attributes.Attributes

/**
 * Builds the call for converting a whole file between languages, named by their language ids.
 */
object CodeConvertFileLangTask {
  val name = TaskName("code-convert-file-lang")

  object LLM {
    object IJ {
      object Slow {
        val tag = TaskTag("llm-ij-slow-default")
        data class Params(val file: String, val sourceLanguageId: String, val targetLanguageId: String) : TaskParameters() {
          // Each attribute key repeats its property name; a call built by default always carries
          // all three.
          override val attributes = Attributes.build {
            text("file", file)
            text("sourceLanguageId", sourceLanguageId)
            text("targetLanguageId", targetLanguageId)
          }
        }
      }
    }
  }

  /**
   * For example, default(text, "JAVA", "kotlin") gives code-convert-file-lang tagged
   * llm-ij-slow-default, with file, sourceLanguageId and targetLanguageId set.
   */
  fun default(file: String, sourceLanguageId: String, targetLanguageId: String): TaskCall =
    TaskCall(name.tag(LLM.IJ.Slow.tag), LLM.IJ.Slow.Params(file, sourceLanguageId, targetLanguageId))
}
