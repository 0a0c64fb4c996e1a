/*
 * Reformats the element with the given settings applied only for the duration of the call.
 * doHighlight passes a clone carrying its wrap overrides and runs this inside a read action.
 */
package com.intellij.lang.javascript.documentation

import com.intellij.application.options.CodeStyle
import com.intellij.lang.javascript.refactoring.FormatFixer
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.codeStyle.CodeStyleSettings

internal class ReformatTypeElement(
  private val project: Project,
  private val settings: CodeStyleSettings,
  private val element: PsiElement,
) : () -> Unit {
  override fun invoke(): Unit =
    CodeStyle.runWithLocalSettings(project, settings) {
      FormatFixer.create(element, FormatFixer.Mode.Reformat).fixFormat()
    }
}
