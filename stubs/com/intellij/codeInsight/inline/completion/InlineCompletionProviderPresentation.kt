// Stand-in for the host platform's InlineCompletionProviderPresentation: the provider's name and tooltip shown over a suggestion.
package com.intellij.codeInsight.inline.completion

import com.intellij.openapi.project.Project
import javax.swing.JComponent

interface InlineCompletionProviderPresentation {
  fun getTooltipText(): String

  fun getTooltip(project: Project?): JComponent
}
