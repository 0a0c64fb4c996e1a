/*
 * Shows a single-entry parameter hint for a JSX attribute value, made of the attribute's name, a
 * "?" when it is not required, and its type. On creation, the handler finds the embedded JS
 * content of the attribute at the caret and offers the descriptor's type as the only item to show.
 * On update, it re-finds that content and marks the entry active while the caret is inside it, and
 * updateUI renders the text. Both lookups give nothing when the caret is inside a JS argument list
 * before any attribute is reached.
 */
package com.intellij.javascript

import com.intellij.lang.javascript.frameworks.jsx.JSXEmbeddedContentUtil
import com.intellij.lang.javascript.frameworks.jsx.JSXXmlExtension
import com.intellij.lang.javascript.psi.JSArgumentList
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.e4x.impl.JSXmlAttributeImpl
import com.intellij.lang.parameterInfo.CreateParameterInfoContext
import com.intellij.lang.parameterInfo.ParameterInfoHandler
import com.intellij.lang.parameterInfo.ParameterInfoUIContext
import com.intellij.lang.parameterInfo.ParameterInfoUtils
import com.intellij.lang.parameterInfo.UpdateParameterInfoContext
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute

class JSXParameterInfoHandler : ParameterInfoHandler<JSEmbeddedContent, JSType> {
  override fun findElementForParameterInfo(context: CreateParameterInfoContext): JSEmbeddedContent? {
    val element = findCurrentJsxElement(context.file, context.offset)
    val attribute = PsiTreeUtil.getParentOfType(element, XmlAttribute::class.java) ?: return null
    val embeddedContent = JSXEmbeddedContentUtil.findEmbeddedContent(attribute)
    // Without a descriptor no items are set, yet the embedded content is still returned.
    val descriptor = attribute.descriptor ?: return embeddedContent
    context.itemsToShow = arrayOf(JSXXmlExtension.getType(descriptor))

    return embeddedContent
  }

  override fun showParameterInfo(embeddedContent: JSEmbeddedContent, context: CreateParameterInfoContext) {
    context.showHint(embeddedContent, embeddedContent.textOffset, this)
  }

  override fun findElementForUpdatingParameterInfo(context: UpdateParameterInfoContext): JSEmbeddedContent? {
    val element = findCurrentJsxElement(context.file, context.offset)
    val attribute = PsiTreeUtil.getParentOfType(element, XmlAttribute::class.java) ?: return null
    return JSXEmbeddedContentUtil.findEmbeddedContent(attribute)
  }

  override fun updateParameterInfo(embeddedContent: JSEmbeddedContent, context: UpdateParameterInfoContext) {
    // -1 means no active parameter. It becomes 0 only when the offset lies in the half-open range
    // [start, end); for example, content at offset 10 with length 5 covers offsets 10 through 14.
    context.currentParameter = -1
    val start = embeddedContent.textOffset
    val end = start + embeddedContent.textLength
    if (start <= context.offset && context.offset < end) {
      context.currentParameter = 0
    }
  }

  override fun updateUI(parameterType: JSType?, context: ParameterInfoUIContext) {
    if (parameterType == null) {
      return
    }
    // The parameter owner is the embedded content returned by the find methods, and its owner is
    // cast to the attribute implementation to read the name and descriptor.
    val attribute = JSXEmbeddedContentUtil.findOwner(context.parameterOwner as JSEmbeddedContent) as JSXmlAttributeImpl
    val descriptor = attribute.descriptor
    // A missing descriptor counts as required, so no "?" is added.
    val isOptional = descriptor?.isRequired?.not() ?: false

    val buffer = StringBuilder().apply {
      append(attribute.name)
      if (isOptional) {
        append("?")
      }
      append(": ")
      append(parameterType.getTypeText(JSType.TypeTextFormat.PRESENTABLE))
    }

    // With a current parameter the whole text, from 0 to its length, is highlighted; with -1
    // nothing is highlighted.
    context.setupUIComponentPresentation(
      buffer.toString(),
      if (context.currentParameterIndex == -1) -1 else 0,
      if (context.currentParameterIndex == -1) -1 else buffer.length,
      false,
      false,
      false,
      context.defaultParameterColor,
    )
  }

  companion object {
    // True when no enclosing XML attribute is found before a JS argument list is reached
    private fun isWithinJsParameters(file: PsiFile, offset: Int): Boolean {
      return ParameterInfoUtils.findParentOfTypeWithStopElements(file,
                                                                 offset,
                                                                 XmlAttribute::class.java,
                                                                 JSArgumentList::class.java) == null
    }

    /**
     * A null result here leads both find methods to return null, since there is then no enclosing
     * attribute to find.
     */
    private fun findCurrentJsxElement(file: PsiFile?, offset: Int): PsiElement? {
      return if (file == null || isWithinJsParameters(file, offset)) null else file.findElementAt(offset)
    }
  }
}
