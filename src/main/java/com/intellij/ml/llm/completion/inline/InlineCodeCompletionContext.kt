/*
 * Groups one inline completion's project, language, editor, offset, indent, request id and
 * cached-only flag.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.lang.Language
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

class InlineCodeCompletionContext(
  val project: Project,
  val language: Language,
  val editor: Editor,
  val offset: Int,
  val indent: Int,
  val requestId: Long,
  val cachedOnly: Boolean,
)
