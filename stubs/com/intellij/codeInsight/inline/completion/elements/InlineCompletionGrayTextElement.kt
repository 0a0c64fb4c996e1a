// Stand-in for the host platform's InlineCompletionGrayTextElement: a suggestion shown as gray text after the caret.
package com.intellij.codeInsight.inline.completion.elements

class InlineCompletionGrayTextElement(override val text: String) : InlineCompletionElement {
  override fun toPresentable(): InlineCompletionElement.Presentable = Presentable(this)

  open class Presentable(override val element: InlineCompletionElement) : InlineCompletionElement.Presentable {
    /**
     * The text drawn in the editor.
     */
    open fun getText(): String = element.text
  }
}
