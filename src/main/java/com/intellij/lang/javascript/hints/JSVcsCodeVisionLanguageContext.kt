/*
 * Tells the curly-bracket VCS code vision base class where code author hints apply in JavaScript
 * files. Accepted files and locations come from JSCodeVisionLocations, and the closing brace is
 * the JS RBRACE token. A click here only logs a code author event with the location kind.
 */
package com.intellij.lang.javascript.hints

import com.intellij.codeInsight.hints.VcsCodeVisionCurlyBracketLanguageContext
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.elementType
import java.awt.event.MouseEvent

class JSVcsCodeVisionLanguageContext : VcsCodeVisionCurlyBracketLanguageContext() {
  override fun isCustomFileAccepted(file: PsiFile): Boolean {
    return JSCodeVisionLocations.acceptsFile(file)
  }

  override fun isAccepted(element: PsiElement): Boolean {
    // An element must be an important location, and its containing file must also pass the content
    // check on top of the file-level check in isCustomFileAccepted.
    return JSCodeVisionLocations.isImportantLocation(element) && JSCodeVisionLocations.acceptsFileContent(element.containingFile)
  }

  override fun handleClick(mouseEvent: MouseEvent, editor: Editor, element: PsiElement) {
    val locationKind = JSCodeVisionLocations.getLocationKind(element) ?: JSCodeVisionLocationKind.OTHER
    JSCodeVisionUsageCollector.CODE_AUTHOR_CLICKED_EVENT.log(element.project, locationKind)
  }

  override fun isRBrace(element: PsiElement): Boolean {
    return element.elementType == JSTokenTypes.RBRACE
  }
}
