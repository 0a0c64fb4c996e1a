// Stand-in for the script debugger's PsiVisitors: runs a visitor on the syntax element at a source position.
package org.jetbrains.debugger

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiWhiteSpace
import com.intellij.xdebugger.XSourcePosition

object PsiVisitors {
  interface Visitor<T> {
    fun visit(position: XSourcePosition, element: PsiElement, positionOffset: Int, document: Document): T
  }

  /** The visitor's result on the first element that is not white space at the position (else the last one before it on its line), else [defaultResult]. */
  @JvmStatic
  fun <T> visit(position: XSourcePosition, project: Project, visitor: Visitor<T>, defaultResult: T? = null): T? {
    return ReadAction.compute<T?, RuntimeException> {
      val document = FileDocumentManager.getInstance().getDocument(position.file) ?: return@compute defaultResult
      val file = PsiManager.getInstance(project).findFile(position.file) ?: return@compute defaultResult
      if (position.line >= document.lineCount) return@compute defaultResult
      val positionOffset = if (position.offset >= 0) position.offset else document.getLineStartOffset(position.line)
      val lineEnd = document.getLineEndOffset(position.line)
      var offset = positionOffset
      var element: PsiElement? = null
      while (offset <= lineEnd) {
        element = file.findElementAt(offset) ?: break
        if (element !is PsiWhiteSpace) break
        offset = element.textRange.endOffset
      }
      // a position past the line's last token (a function's return) takes that token
      offset = positionOffset - 1
      val lineStart = document.getLineStartOffset(position.line)
      while ((element == null || element is PsiWhiteSpace) && offset >= lineStart) {
        element = file.findElementAt(offset) ?: break
        offset = element.textRange.startOffset - 1
      }
      if (element == null || element is PsiWhiteSpace) defaultResult else visitor.visit(position, element, positionOffset, document)
    }
  }
}
