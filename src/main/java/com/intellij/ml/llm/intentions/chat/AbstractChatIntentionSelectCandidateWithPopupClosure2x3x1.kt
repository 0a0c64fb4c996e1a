package com.intellij.ml.llm.intentions.chat

import com.intellij.codeInsight.navigation.ItemWithPresentation
import com.intellij.codeInsight.unwrap.ScopeHighlighter

/** On item selection: clear previous highlight and highlight the given element, if any. */
internal class AbstractChatIntentionSelectCandidateWithPopupClosure2x3x1(
  private val highlighter: ScopeHighlighter,
) : (ItemWithPresentation?) -> Unit {
  override fun invoke(selected: ItemWithPresentation?) {
    // The previous highlight is cleared first so only one item is highlighted at a time; a null
    // selection just leaves nothing highlighted.
    highlighter.dropHighlight()
    val element = selected?.dereference() ?: return
    highlighter.highlight(element, listOf(element))
  }
}
