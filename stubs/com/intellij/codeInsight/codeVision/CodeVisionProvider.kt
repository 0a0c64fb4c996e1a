// Stand-in for the host platform's CodeVisionProvider: computes the lenses of one kind for an editor and handles their clicks.
package com.intellij.codeInsight.codeVision

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange

interface CodeVisionProvider<T> {
  val id: String

  val name: String

  val groupId: String
    get() = id

  val relativeOrderings: List<CodeVisionRelativeOrdering>

  val defaultAnchor: CodeVisionAnchorKind

  /** Runs on the EDT before [computeCodeVision]; its result is passed to it. */
  fun precomputeOnUiThread(editor: Editor): T

  fun computeCodeVision(editor: Editor, uiData: T): CodeVisionState

  fun handleClick(editor: Editor, textRange: TextRange, entry: CodeVisionEntry) {}
}
