/*
 * Gives HTTP request files rainbow colors so that every mention of one file variable shares a
 * color chosen by its name, and so does each parameter key. visit handles four element kinds:
 * variable declarations, variable usages that resolve to exactly one declaration, variable
 * references inside message bodies, and key-value elements. Each match becomes a HighlightInfo
 * through getInfo and is passed to addInfo.
 */
package com.intellij.httpClient.http.request.highlighting

import com.intellij.codeInsight.daemon.RainbowVisitor
import com.intellij.codeInsight.daemon.UsedColors
import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.HighlightVisitor
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpFileVariable
import com.intellij.httpClient.http.request.psi.HttpKeyValueElement
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes
import com.intellij.httpClient.http.request.psi.HttpVariable
import com.intellij.httpClient.http.request.psi.references.HttpVariableInMessageBodyReferenceProvider
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolderEx
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.getElementType
import com.intellij.psi.util.siblings

class HttpRequestRainbowVisitor : RainbowVisitor() {

  override fun suitableForFile(file: PsiFile) = file is HttpRequestPsiFile
  override fun visit(element: PsiElement) {
    if (element is HttpFileVariable) {
      val nameIdentifier = element.nameIdentifier ?: return
      val name = element.name ?: return

      val info = getInfo(element.containingFile,
                         nameIdentifier,
                         name,
                         HttpRequestSyntaxHighlighter.HTTP_REQUEST_FILE_VARIABLE_NAME)

      addInfo(info)
    }
    // A usage is colored by the name of the declaration it resolves to, so it matches that
    // declaration's color. Unresolved or ambiguous usages, where the result count is not 1, are
    // skipped.
    if (element is HttpVariable) {
      val nameIdentifier = element.nameIdentifier ?: return
      val variableReferences = element.multiResolve(false)
      if (variableReferences.size != 1) return

      val fileVariable = variableReferences[0].element as? HttpFileVariable ?: return
      val name = fileVariable.name ?: return

      val info = getInfo(element.containingFile,
                         nameIdentifier,
                         name,
                         HttpRequestSyntaxHighlighter.HTTP_REQUEST_FILE_VARIABLE_NAME)

      addInfo(info)
    }

    // Variables in a body are references, not separate elements, so only a sub-range of the body
    // is colored. This path uses the private five-argument getInfo instead of the base-class
    // overload.
    if (element is HttpMessageBody) {
      val references = element.references

      references
        .filterIsInstance<HttpVariableInMessageBodyReferenceProvider.HttpVariableInMessageBodyReference>()
        .forEach {
          // singleOrNull gives null for zero or several results, so only references that resolve
          // uniquely are colored.
          val fileVariable = it.multiResolve(false).singleOrNull()?.element
          if (fileVariable !is HttpFileVariable) return@forEach
          val name = fileVariable.name ?: return@forEach
          val info = getInfo(element.containingFile,
                             element,
                             it.rangeInElement,
                             name,
                             HttpRequestSyntaxHighlighter.HTTP_REQUEST_FILE_VARIABLE_NAME)
          addInfo(info)
        }
    }

    if (element is HttpKeyValueElement) {
      val context = element.parent
      // The parent is the color context and this key string is the name, so equal keys under the
      // same parent get one color.
      val key = element.getKey(HttpRequestVariableSubstitutor.empty())

      // Walks forward from the key's first child through its siblings and colors each piece
      // separately. Whitespace and percent-escaped tokens are left uncolored.
      val keyElement = element.keyElement.firstChild
      keyElement
        .siblings()
        .filter { it !is PsiWhiteSpace && it.getElementType() != HttpRequestElementTypes.PERCENT_ESCAPED }
        .forEach {
          addInfo(getInfo(context, it, key, HttpRequestSyntaxHighlighter.HTTP_REQUEST_PARAMETER_NAME))
        }
    }
  }

  override fun clone(): HighlightVisitor = HttpRequestRainbowVisitor()

  private fun getInfo(context: PsiElement, rainbowElement: PsiElement, rangeInElement: TextRange, name: String, colorKey: TextAttributesKey): HighlightInfo? {
    // The color index is stored on the context for each name and stays within the highlighter's
    // color count. The context must be a UserDataHolderEx for the cast to succeed.
    val colorIndex = UsedColors.getOrAddColorIndex(context as UserDataHolderEx, name, highlighter.colorsCount)

    // rangeInElement is relative to rainbowElement, so shifting it by the element's start gives
    // document offsets. For example, a body at offset 100 with range 5..12 becomes 105..112.
    val rangeToHighlight = rangeInElement.shiftRight(rainbowElement.textRange.startOffset)

    return highlighter.getInfo(colorIndex,
      rangeToHighlight.startOffset,
      rangeToHighlight.endOffset,
      colorKey)
  }
}
