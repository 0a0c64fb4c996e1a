// Stand-in for the host platform's InlineCompletionPopupActionGroup: the actions behind the "more" button of a suggestion's tooltip.
package com.intellij.codeInsight.inline.completion.tooltip

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup

class InlineCompletionPopupActionGroup(actions: Array<AnAction>) : DefaultActionGroup(*actions)
