/*
 * Supplies CSS class-name references for JavaScript embedded in XML attributes, covering quoted
 * string literals and object-literal property names. register installs two providers, one for
 * literals and one for properties; each is gated by the caller's attribute predicate and by a
 * parent-chain check done through acceptJSLiteral or acceptJSProperty. getReferencesByElement
 * pulls the text out of the element and splits it into class names. It then moves each name's
 * range so that it is relative to the element and asks the CSS descriptor provider for a style
 * reference. getClassesFromEmbeddedContent separately flattens a binding's first expression into a
 * space-separated class list.
 */
package com.intellij.javascript.web.css

import com.intellij.lang.Language
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression
import com.intellij.lang.javascript.psi.JSElementVisitor
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.openapi.util.text.StringUtil
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.css.impl.util.table.CssDescriptorsUtil
import com.intellij.psi.css.util.CssResolveUtil
import com.intellij.psi.filters.ElementFilter
import com.intellij.psi.filters.position.FilterPattern
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute
import com.intellij.util.ProcessingContext
import com.intellij.util.SmartList
import java.util.function.Function

class CssClassInJSLiteralOrIdentifierReferenceProvider : PsiReferenceProvider() {

  /**
   * Offsets must be relative to element. For the property 'a b': x, the name literal sits at
   * offset 0 and its quote adds 1, so class b at 2..3 of the unquoted text maps to 3..4 of the
   * property.
   */
  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<out PsiReference> {
    var str: String?
    var startOffsetShift = 0
    // stringValue is already unquoted, so the shift of 1 re-adds the opening quote's width.
    if (element is JSLiteralExpression) {
      str = element.stringValue
      // skip the opening quote
      startOffsetShift = 1
    }
    else {
      var el = element
      if (el is JSProperty) {
        val nameIdentifier = el.nameIdentifier
        if (nameIdentifier != null) {
          el = nameIdentifier
          // The name may not start the property, so its position inside the property becomes the
          // base shift.
          startOffsetShift = el.startOffsetInParent
        }
      }
      val elementType = el.node.elementType
      str = when (elementType) {
        JSTokenTypes.STRING_LITERAL -> {
          // unquoteString drops the opening quote, so one more character is added on top of the
          // name's position.
          startOffsetShift++
          StringUtil.unquoteString(el.text)
        }
        // Identifier names carry no quotes and are used as written.
        JSTokenTypes.IDENTIFIER, JSElementTypes.REFERENCE_EXPRESSION -> el.text
        else -> null
      }
    }
    // Property names that are neither string literals nor identifiers, such as numeric keys,
    // produce no references.
    if (str == null) {
      return PsiReference.EMPTY_ARRAY
    }
    val resultList = SmartList<PsiReference>()
    val finalStartOffsetShift = startOffsetShift
    CssResolveUtil.consumeClassNames(str, element) { _, range ->
      val providerClass = CssDescriptorsUtil.findDescriptorProvider(element)!!
      // consumeClassNames reports ranges within str; shifting maps them back into element's text.
      val rangeShift = range.shiftRight(finalStartOffsetShift)
      val reference = providerClass.getStyleReference(element, rangeShift.startOffset, rangeShift.endOffset, true)
      resultList.add(reference)
    }
    return resultList.toTypedArray()
  }

  companion object {

    @JvmStatic
    fun register(
      registrar: PsiReferenceRegistrar,
      language: Language,
      embeddedContentClass: Class<out JSEmbeddedContent>,
      attributeFilter: Function<XmlAttribute, Boolean>
    ) {
      // Matches literals such as the 'foo' in a bound class attribute.
      registrar.registerReferenceProvider(
        PlatformPatterns.psiElement(JSLiteralExpression::class.java).withLanguage(language).and(
          FilterPattern(
            object : ElementFilter {

              override fun isAcceptable(element: Any, context: PsiElement?): Boolean {
                val attribute = PsiTreeUtil.getParentOfType(context, XmlAttribute::class.java)
                // The element needs an enclosing XmlAttribute accepted by attributeFilter and must
                // also sit in an accepted position.
                return (attribute != null && attributeFilter.apply(attribute) == true) && acceptJSLiteral(context, embeddedContentClass)
              }

              // Type filtering is already done by the psiElement pattern, so every class hint
              // passes.
              override fun isClassAcceptable(hintClass: Class<*>?) = true

            }
          )),
        CssClassInJSLiteralOrIdentifierReferenceProvider()
      )

      // Matches object-literal keys such as active in {active: flag}.
      registrar.registerReferenceProvider(
        PlatformPatterns.psiElement(JSProperty::class.java).withLanguage(language).and(
          FilterPattern(
            object : ElementFilter {

              override fun isAcceptable(element: Any, context: PsiElement?): Boolean {
                val attribute = PsiTreeUtil.getParentOfType(context, XmlAttribute::class.java)
                return (attribute != null && attributeFilter.apply(attribute) == true) && acceptJSProperty(context, embeddedContentClass)
              }

              override fun isClassAcceptable(hintClass: Class<*>?) = true

            }
          )),
        CssClassInJSLiteralOrIdentifierReferenceProvider()
      )
    }

    @JvmStatic
    fun getClassesFromEmbeddedContent(binding: JSEmbeddedContent?): String {
      val result = StringBuilder()
      binding?.children?.asSequence()
        ?.filterIsInstance(JSExpression::class.java)
        ?.firstOrNull()
        ?.accept(object : JSElementVisitor() {

          override fun visitJSArrayLiteralExpression(node: JSArrayLiteralExpression) {
            node.expressions.forEach {
              it.accept(this)
            }
          }

          override fun visitJSLiteralExpression(node: JSLiteralExpression) {
            // Unquoted literals such as numbers or booleans contribute nothing.
            if (node.isQuotedLiteral) {
              result.append(node.stringValue).append(' ')
            }
          }

          override fun visitJSObjectLiteralExpression(node: JSObjectLiteralExpression) {
            node.properties.forEach {
              it.accept(this)
            }
          }

          override fun visitJSProperty(node: JSProperty) {
            // The key is taken whatever its value, so a false condition still lists the class.
            result.append(node.name).append(' ')
          }

        })

      return result.toString()
    }

    internal fun acceptJSLiteral(
      literal: PsiElement?,
      embeddedContentClass: Class<out JSEmbeddedContent>
    ): Boolean {
      // Accepts a quoted literal that is the embedded content itself, or an element of an array
      // that is directly that content. A literal inside nested arrays or objects is rejected.
      if (literal is JSLiteralExpression && literal.isQuotedLiteral) {
        if (embeddedContentClass.isInstance(literal.parent)) {
          return true
        }
        return checkHierarchy(
          literal,
          JSArrayLiteralExpression::class.java,
          embeddedContentClass)
      }
      return false
    }

    /**
     * The property's object literal must be the direct child of the embedded content.
     */
    internal fun acceptJSProperty(literal: PsiElement?, embeddedContentClass: Class<out JSEmbeddedContent>): Boolean {
      if (literal is JSProperty) {
        return checkHierarchy(literal,
                              JSObjectLiteralExpression::class.java,
                              embeddedContentClass)
      }
      return false
    }

    /**
     * Climbs one parent per class, and each ancestor must match in order. For a property the chain
     * is property, object literal, embedded content. A missing parent returns false.
     */
    private fun checkHierarchy(element: PsiElement?, vararg classes: Class<out PsiElement>): Boolean {
      var parent: PsiElement? = element
      for (cls in classes) {
        parent = parent?.parent ?: return false
        if (!cls.isInstance(parent)) {
          return false
        }
      }
      return true
    }

  }
}
