// Stand-in for the script debugger's DebuggerSupportUtils: the source position of a syntax element.
package org.jetbrains.debugger

import com.intellij.openapi.application.ReadAction
import com.intellij.psi.PsiElement
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.XSourcePosition

object DebuggerSupportUtils {
  @JvmStatic
  fun calcSourcePosition(element: PsiElement?): XSourcePosition? {
    if (element == null) return null
    return ReadAction.compute<XSourcePosition?, RuntimeException> {
      val file = element.containingFile?.virtualFile ?: return@compute null
      XDebuggerUtil.getInstance().createPositionByOffset(file, element.textOffset)
    }
  }
}
