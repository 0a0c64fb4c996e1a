/*
 * Extracts natural-language text from JavaScript PSI for grammar checking. JSDoc comments yield
 * documentation text, other comments yield comment text, and literal expressions yield literal
 * text; any other element yields null. Comment text loses its leading spaces and tabs and its
 * trailing spaces and tabs on each line.
 */
package com.intellij.lang.javascript.highlighting

import com.intellij.grazie.text.TextContent
import com.intellij.grazie.text.TextContent.TextDomain
import com.intellij.grazie.text.TextContentBuilder
import com.intellij.grazie.text.TextExtractor
import com.intellij.grazie.utils.getNotSoDistantSimilarSiblings
import com.intellij.lang.javascript.JSDocTokenTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagNamepath
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagType
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.util.elementType
import com.intellij.psi.xml.XmlText

internal class JsTextExtractor: TextExtractor() {
  private val docMarkup = setOf(
    JSDocTokenTypes.DOC_COMMENT_START,
    JSDocTokenTypes.DOC_COMMENT_LEADING_ASTERISK,
    JSDocTokenTypes.DOC_COMMENT_END)

  private val commentBuilder: TextContentBuilder = TextContentBuilder.FromPsi
    .removingIndents(" \t")
    .removingLineSuffixes(" \t")

  /**
   * For JSDoc, the comment start, end and leading asterisks are dropped, and tag names, types and
   * namepaths are marked as unknown content instead of words.
   */
  override fun buildTextContent(element: PsiElement, allowedDomains: Set<TextDomain>): TextContent? {
    if (element is JSDocComment) {
      return commentBuilder
        .excluding { docMarkup.contains(it.node.elementType) }
        .withUnknown { it is JSDocTagType || it is JSDocTagNamepath || it.node.elementType == JSDocTokenTypes.DOC_TAG_NAME }
        .build(element, TextDomain.DOCUMENTATION)
    }

    if (element is PsiComment) {
      // Only block and line comments are merged with their neighbours; any other comment type is
      // built alone.
      if (element.elementType != JSTokenTypes.C_STYLE_COMMENT && element.elementType != JSTokenTypes.END_OF_LINE_COMMENT) {
        return commentBuilder.build(element, TextDomain.COMMENTS)
      }

      // Nearby comments of the same token type are joined with newlines, so a run of line comments
      // is checked as one text; siblings that build to null are dropped.
      return TextContent.joinWithWhitespace('\n',
                                            element.getNotSoDistantSimilarSiblings { it.elementType == element.elementType }
                                              .mapNotNull { commentBuilder.build(it, TextDomain.COMMENTS) })
    }

    // Backquotes are cut out and template or JSX parts chosen by isUnknownContent are marked
    // unknown.
    if (element is JSLiteralExpression) {
      return TextContentBuilder.FromPsi
        .withUnknown(::isUnknownContent)
        .excluding { it.node.elementType == JSTokenTypes.BACKQUOTE }
        .build(element, TextDomain.LITERALS)
    }

    return null
  }


  /**
   * In a template string, leaf tokens other than backquotes and string parts are unknown, as are
   * all non-leaf children. In a JSX literal, any child except nested JSX literals, XML text and
   * whitespace is unknown.
   */
  private fun isUnknownContent(element: PsiElement): Boolean {
    return if (element.parent is JSStringTemplateExpression && element is LeafPsiElement)
      element.elementType !in listOf(
      JSTokenTypes.BACKQUOTE,
      JSTokenTypes.STRING_TEMPLATE_PART,
      JSTokenTypes.STRING_LITERAL,
      JSTokenTypes.STRING_LITERAL_PART
    )
    else element.parent is JSStringTemplateExpression && element !is LeafPsiElement ||
      element.parent is JSXmlLiteralExpression && element !is JSXmlLiteralExpression && element !is XmlText && element !is PsiWhiteSpace
  }
}
