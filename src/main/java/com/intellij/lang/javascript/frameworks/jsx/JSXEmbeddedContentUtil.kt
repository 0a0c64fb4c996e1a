/*
 * Maps between JSX tags or attributes and the JavaScript embedded content inside them. An embedded
 * content element may wrap another one, so lookups return the inner one when it exists, and
 * findOwner steps out past the wrapper to reach the attribute or JSX literal that owns it.
 */
package com.intellij.lang.javascript.frameworks.jsx

import com.intellij.lang.javascript.JSStubElementTypes
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.e4x.impl.JSXmlAttributeValueImpl
import com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlElement
import com.intellij.psi.xml.XmlTag
import com.intellij.util.asSafely
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

object JSXEmbeddedContentUtil {
  /**
   * Element types counted as embedded content by isEmbeddedContent.
   */
  @JvmField
  val EMBEDDED_CONTENT_TOKENS: TokenSet = TokenSet.create(JSStubElementTypes.XML_JS_SCRIPT, JSStubElementTypes.EMBEDDED_EXPRESSION)


  @JvmStatic
  fun isEmbeddedContent(type: IElementType): Boolean = type in EMBEDDED_CONTENT_TOKENS

  /**
   * Only direct children of the tag are searched, in their order. Attributes without embedded
   * values and children of other kinds are dropped.
   */
  @JvmStatic
  fun findEmbeddedContents(tag: XmlTag): List<JSEmbeddedContent> =
    tag.children.mapNotNull {
      when (it) {
        is JSEmbeddedContent -> findEmbeddedContent(it)
        is XmlAttribute -> findEmbeddedContent(it)
        else -> null
      }
    }

  @JvmStatic
  fun findEmbeddedContent(attribute: XmlAttribute): JSEmbeddedContent? =
    attribute.valueElement?.let { findEmbeddedContent(it) }

  @JvmStatic
  fun findEmbeddedContent(attributeValue: XmlAttributeValue): JSEmbeddedContent? {
    // Only a JSX attribute value whose first child is embedded content yields a result, so a plain
    // quoted value gives null.
    val content = attributeValue.asSafely<JSXmlAttributeValueImpl>()?.firstChild?.asSafely<JSEmbeddedContent>() ?: return null
    return findEmbeddedContent(content)
  }

  /**
   * Unwraps at most one level, and returns the argument itself when its first child is not
   * embedded content.
   */
  private fun findEmbeddedContent(content: JSEmbeddedContent): JSEmbeddedContent =
    content.firstChild.asSafely<JSEmbeddedContent>() ?: content

  @JvmStatic
  fun findOwner(embeddedContent: JSEmbeddedContent): XmlElement? {
    // An attribute value parent yields its attribute; any parent that is neither an attribute
    // value nor a JSX literal yields null.
    val content = embeddedContent.parent.asSafely<JSEmbeddedContent>() ?: embeddedContent
    val parent = content.parent ?: return null
    return if (parent is JSXmlAttributeValueImpl) parent.parent.asSafely<XmlAttribute>() else parent.asSafely<JSXXmlLiteralExpressionImpl>()
  }
}
