/*
 * Parentheses insert handler for switch keyword completion, with spacing taken from the context
 * element's common code style settings.
 */
package com.intellij.lang.javascript.completion

import com.intellij.psi.PsiElement

internal class SwitchParenthesesInsertHandler : JSKeywordInsertHandlers.JSParenthesesInsertHandler() {
  override fun addSpaceBeforeParentheses(context: PsiElement): Boolean {
    return getCommonSettings(context).SPACE_BEFORE_SWITCH_PARENTHESES
  }

  /**
   * Controls padding just inside both parentheses.
   */
  override fun addSpacesWithinParentheses(context: PsiElement): Boolean {
    return getCommonSettings(context).SPACE_WITHIN_SWITCH_PARENTHESES
  }
}
