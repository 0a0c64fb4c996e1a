/*
 * Supplies expected types for JSX code in three cases: untyped static defaultProps fields of class
 * components, attribute values and tag children inside embedded JSX content, and object-literal
 * properties passed to StyleSheet.create. findExpectedType dispatches on the kind of parent
 * element. It returns null for non-JSX dialects and for any other case, so the caller gets no type
 * from this handler. The style case builds a union of whichever named style types resolve to
 * declarations.
 */
package com.intellij.lang.javascript.frameworks.react

import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.frameworks.JSFrameworkSpecificHandler
import com.intellij.lang.javascript.frameworks.jsx.JSXEmbeddedContentUtil
import com.intellij.lang.javascript.frameworks.jsx.JSXImplementation
import com.intellij.lang.javascript.frameworks.jsx.JSXXmlExtension
import com.intellij.lang.javascript.frameworks.jsx.references.JSXResolveUtil
import com.intellij.lang.javascript.index.JSSymbolUtil
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.JSExecutionScope
import com.intellij.lang.javascript.psi.JSExpectedTypeKind
import com.intellij.lang.javascript.psi.JSField
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl
import com.intellij.lang.javascript.psi.resolve.filters.ReactFilterProvider
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory
import com.intellij.lang.javascript.psi.types.JSContext
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory
import com.intellij.lang.javascript.psi.types.JSResolvableType
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil
import com.intellij.lang.javascript.psi.util.JSUtils
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlTag
import com.intellij.util.ThreeState

class ReactFrameworkSpecificHandler : JSFrameworkSpecificHandler {

  override fun findExpectedType(element: PsiElement,
                                parent: PsiElement?,
                                expectedTypeKind: JSExpectedTypeKind): JSType? {
    if (!DialectDetector.isJSX(element)) {
      return null
    }

    // Applies only to fields without a declared type, and never while the expected type is being
    // computed for TYPE_CHECKING.
    if (parent is JSField && parent.typeElement == null && expectedTypeKind != JSExpectedTypeKind.TYPE_CHECKING) {
      return computeExpectedTypeForReactField(parent)
    }

    if (parent is JSEmbeddedContent) {
      return computeExpectedTypeFromEmbeddedContent(parent)
    }

    // Only the EXPECTED kind reaches the style lookup, and only when the property sits directly in
    // an object literal.
    if (parent is JSProperty && expectedTypeKind == JSExpectedTypeKind.EXPECTED) {
      val literalCandidate = parent.parent
      return if (literalCandidate is JSObjectLiteralExpression) addDeprecatedStyleSheetDotCreateTypes(parent, literalCandidate) else null
    }

    return null
  }

  /**
   * Finds the nearest enclosing call, starting above the literal and not leaving the current
   * execution scope. If that call is StyleSheet.create, the result is a union of the resolved
   * style types; otherwise it is null.
   */
  private fun addDeprecatedStyleSheetDotCreateTypes(property: JSProperty, literal: JSObjectLiteralExpression): JSType? {
    val callExpression = PsiTreeUtil.getParentOfType(literal as PsiElement?, JSCallExpression::class.java, true,
                                                     JSExecutionScope::class.java
    )
    if (isStyleSheetCreate(callExpression)) {
      val source = JSTypeSourceFactory.createTypeSource(property, true)
      val styles = ArrayList<JSType>(STYLES.size)
      // Each component name is tried with both prefixes, for example Text gives __React.TextStyle
      // and React.TextStyle. That allows at most six candidates, and only the resolved ones are
      // kept.
      for (style in STYLES) {
        val elementOld = JSNamedTypeFactory.createType("__React.$style" + "Style", source, JSContext.INSTANCE)
        addIfResolved(elementOld, styles)
        val elementNew = JSNamedTypeFactory.createType("React.$style" + "Style", source, JSContext.INSTANCE)
        addIfResolved(elementNew, styles)
      }
      // If no candidate resolved, null is returned instead of an empty union.
      if (styles.isNotEmpty()) {
        return JSCompositeTypeFactory.createUnionType(source, styles)
      }
    }
    return null
  }

  /**
   * Keeps a type only if it is resolvable and has at least one declaration, so unknown names never
   * enter the union.
   */
  private fun addIfResolved(elementOld: JSType, styles: MutableList<JSType>) {
    if (elementOld is JSResolvableType) {
      val declarations = (elementOld as JSResolvableType).declarations
      if (declarations.isNotEmpty()) {
        styles.add(elementOld)
      }
    }
  }

  /**
   * A null call, or a callee that is not a reference expression, yields false.
   */
  private fun isStyleSheetCreate(call: JSCallExpression?): Boolean {
    if (call?.methodExpression is JSReferenceExpression) {
      val methodExpression = call.methodExpression as JSReferenceExpression
      if (JSSymbolUtil.isAccurateReferenceExpressionName(methodExpression, "StyleSheet", "create")) {
        return true
      }
    }
    return false
  }

  private fun computeExpectedTypeForReactField(node: JSField): JSType? {
    // Only a static defaultProps field in a class that the filter accepts as a component with YES,
    // not UNSURE, gets the component's generic type.
    if (StringUtil.equals(node.name, "defaultProps") && node.jsContext == JSContext.STATIC) {
      val jsClass = JSUtils.getMemberContainingClass(node)
      if (jsClass != null && ReactFilterProvider.isAcceptableClassComponent(jsClass) == ThreeState.YES) {
        return ReactPropTypesUtil.getClassComponentGenericType(jsClass, false)
      }
    }
    return null
  }

  /**
   * The type comes from the attribute descriptor for an attribute value, or from the props'
   * children signature for the content of a component tag. Anything else yields null.
   */
  private fun computeExpectedTypeFromEmbeddedContent(embeddedContent: JSEmbeddedContent): JSType? {
    val owner = JSXEmbeddedContentUtil.findOwner(embeddedContent)
    if (owner is XmlAttribute) {
      val descriptor = (owner as XmlAttribute).descriptor
      if (descriptor == null) {
        return null
      }
      val type = JSXXmlExtension.getType(descriptor)
      // Under strictNullChecks an optional attribute also accepts undefined, so its type is
      // widened. Required attributes, or configs without strict null checks, keep the plain type.
      return if (!descriptor.isRequired && TypeScriptConfigUtil.strictNullChecks(embeddedContent)) {
        JSTypeGuardUtil.wrapWithUndefined(type, null)
      }
      else type
    }
    if (owner is JSXXmlLiteralExpressionImpl) {
      if (JSXResolveUtil.isComponentName((owner as JSXXmlLiteralExpressionImpl).getName())) {
        // Children get a type only when the component has props that declare a children property.
        val component = JSXImplementation.getComponent(owner as XmlTag)
        val props = component.props
        if (props != null) {
          val children = props.findPropertySignature("children")
          if (children != null) {
            return children.getJSType()
          }
        }
      }
    }
    return null
  }
}
