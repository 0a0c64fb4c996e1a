/*
 * Decides where JavaScript line breakpoints may go and gives each new one empty properties.
 * canPutAt first filters by file type, then, under a read action, walks the PSI leaves of the line
 * and accepts it at the first one that is neither white space nor inside a comment.
 */
package com.intellij.javascript.debugger.breakpoints

import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.javascript.debugger.JavaScriptDebugAware

/** JavaScript line breakpoints: on lines with code in files of a JavaScript dialect or of a type a debug-aware extension names. */
class JavaScriptBreakpointType : com.intellij.xdebugger.breakpoints.XLineBreakpointType<JavaScriptLineBreakpointProperties>(
  "javascript", JSDebuggerBundle.message("javascript.line.breakpoint.title")) {

  /**
   * New breakpoints start with lambdaOrdinal null, so they stop on the whole line.
   */
  override fun createBreakpointProperties(file: VirtualFile, line: Int): JavaScriptLineBreakpointProperties = JavaScriptLineBreakpointProperties()

  override fun canPutAt(file: VirtualFile, line: Int, project: Project): Boolean {
    val fileType = file.fileType
    val isJavaScript = (fileType as? LanguageFileType)?.language?.isKindOf(JavascriptLanguage.INSTANCE) == true
    // A file of another type counts only when a debug-aware extension handles breakpoints for its
    // file type.
    if (!isJavaScript && JavaScriptDebugAware.getBreakpointAware(fileType) == null) {
      return false
    }
    return ReadAction.compute<Boolean, RuntimeException> {
      // With no PSI file or document, or a line outside the document, the line is refused.
      val psiFile = PsiManager.getInstance(project).findFile(file) ?: return@compute false
      val document = PsiDocumentManager.getInstance(project).getDocument(psiFile) ?: return@compute false
      if (line < 0 || line >= document.lineCount) return@compute false
      // A line with anything but white space and comments can hold a breakpoint.
      var offset = document.getLineStartOffset(line)
      val end = document.getLineEndOffset(line)
      while (offset < end) {
        // findElementAt gives the leaf at the offset, and stepping to its end moves to the next
        // leaf; for a line of two spaces and a line comment, both leaves are skipped and the loop
        // reaches the line end, giving false.
        val element = psiFile.findElementAt(offset) ?: break
        // With strict set to false the element itself counts, so a comment token, and any leaf
        // nested in a comment, is skipped.
        if (element !is PsiWhiteSpace && PsiTreeUtil.getParentOfType(element, PsiComment::class.java, false) == null) {
          return@compute true
        }
        offset = element.textRange.endOffset
      }
      false
    }
  }
}
