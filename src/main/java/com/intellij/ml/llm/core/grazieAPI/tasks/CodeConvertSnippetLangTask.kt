/*
 * Builds a single task call that pairs the "code-convert-snippet-lang" name, tagged with the slow
 * tag, with the source language, target language and snippet as text attributes.
 */
package com.intellij.ml.llm.core.grazieAPI.tasks

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag
import ai.grazie.utils.attributes.Attributes

object CodeConvertSnippetLangTask {
  val name = TaskName("code-convert-snippet-lang")

  object LLM {
    object IJ {
      object Slow {
        val tag = TaskTag("llm-ij-slow-default")
        data class Params(val sourceLang: String, val targetLang: String, val snippet: String) : TaskParameters() {
          // The attribute keys match the property names and form the sent payload.
          override val attributes = Attributes.build {
            text("sourceLang", sourceLang)
            text("targetLang", targetLang)
            text("snippet", snippet)
          }
        }
      }
    }
  }

  /**
   * All three arguments are plain strings, so swapped arguments still compile.
   */
  fun default(sourceLang: String, targetLang: String, snippet: String): TaskCall = TaskCall(name.tag(LLM.IJ.Slow.tag), LLM.IJ.Slow.Params(sourceLang, targetLang, snippet))
}
