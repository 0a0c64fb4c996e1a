/*
 * Wraps an element as a usage limited to the value text range its element manipulator reports.
 */
package com.intellij.swagger.core.refactoring.rename

import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.usageView.UsageInfo

private object UsageInfoFactory : (PsiElement) -> UsageInfo {
  override fun invoke(it: PsiElement): UsageInfo = UsageInfo(it, ElementManipulators.getValueTextRange(it), false)
}
