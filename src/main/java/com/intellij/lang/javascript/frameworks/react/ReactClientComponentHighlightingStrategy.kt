/*
 * Gives custom JSX tags the client-component highlight when the file itself, or the file the tag
 * resolves to, carries the client directive.
 */
package com.intellij.lang.javascript.frameworks.react

import com.intellij.lang.javascript.highlighting.JSHighlighter
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.openapi.editor.XmlCustomTagHighlightingStrategy
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlTag

internal class ReactClientComponentHighlightingStrategy : XmlCustomTagHighlightingStrategy {
  override fun isAvailable(file: PsiFile, xmlTag: XmlTag) = file is JSFile

  override fun highlightCustomTag(file: PsiFile, xmlTag: XmlTag): TextAttributesKey? =
    when {
      file.hasClientDirective() -> JSHighlighter.JSX_CLIENT_COMPONENT
      // A missing reference, failed resolve or null file falls through as null to the nullable
      // check, which returns false.
      xmlTag.reference?.resolve()?.containingFile.hasClientDirective() -> JSHighlighter.JSX_CLIENT_COMPONENT
      else -> null
    }
}
