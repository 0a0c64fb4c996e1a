/*
 * Renders a JavaScript or TypeScript type as a declarative inlay hint by writing text and
 * collapsible lists into a PresentationTreeBuilder. typeHint is the single dispatcher: it expands
 * evaluable types, simplifies composites, then picks a helper by type kind. Helpers call typeHint
 * again for nested types, so rendering is recursive. RecursionManager writes "..." instead of
 * re-entering a type that is already being rendered. Lists with more than two entries start
 * collapsed, and named class types carry a navigation action built from a smart pointer.
 */
package com.intellij.lang.javascript.editing

import com.intellij.codeInsight.hints.declarative.CollapseState
import com.intellij.codeInsight.hints.declarative.CollapsiblePresentationTreeBuilder
import com.intellij.codeInsight.hints.declarative.InlayActionData
import com.intellij.codeInsight.hints.declarative.PresentationTreeBuilder
import com.intellij.codeInsight.hints.declarative.PsiPointerInlayActionPayload
import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement
import com.intellij.lang.javascript.psi.types.JSAnyType
import com.intellij.lang.javascript.psi.types.JSArrayType
import com.intellij.lang.javascript.psi.types.JSCompositeTypeBaseImpl
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory
import com.intellij.lang.javascript.psi.types.JSContextualUnionType
import com.intellij.lang.javascript.psi.types.JSEvaluableType
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl
import com.intellij.lang.javascript.psi.types.JSLiteralType
import com.intellij.lang.javascript.psi.types.JSNamedType
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl
import com.intellij.lang.javascript.psi.types.JSResolvableType
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType
import com.intellij.lang.javascript.psi.types.JSWidenType
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptEnumLiteralType
import com.intellij.openapi.util.RecursionManager
import com.intellij.psi.SmartPointerManager

object JSDeclarativeTypeHintsFactory {

  /**
   * Written instead of a type that is already being rendered higher on the stack, so
   * self-referencing types stop rather than recurse forever.
   */
  private const val PLACEHOLDER_MARK = "..."

  /**
   * Public overload with the builder last; it only forwards to the internal overload.
   */
  fun typeHint(originalType: JSType, builder: PresentationTreeBuilder) {
    typeHint(builder, originalType)
  }

  internal fun typeHint(builder: PresentationTreeBuilder, originalType: JSType?) {
    // A missing type falls through to textTypeHint, which substitutes the simple any type.
    if (originalType == null) {
      textTypeHint(builder, null)
      return
    }
    // A null result means this type is already being rendered further up the stack
    val result = RecursionManager.doPreventingRecursion(originalType, false) {
      // Evaluable types are expanded first so the hint shows the computed result instead of the
      // unevaluated form.
      val type0 = if (originalType is JSEvaluableType)
        TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(originalType)
      else originalType

      // Simplification can reduce a composite to one member, which then reaches a non-composite
      // branch below.
      val type = JSCompositeTypeFactory.optimizeTypeIfComposite(type0,
                                                                JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_SIMPLE)
      // Enum literals are checked before JSLiteralType, so a type matching both is shown by its
      // enum field name.
      when (type) {
        is JSUnionOrIntersectionType -> compositeTypeHint(builder, type)
        is TypeScriptEnumLiteralType<*> -> enumLiteralTypeHint(builder, type)
        is JSLiteralType<*> -> literalTypeHint(builder, type)
        is JSArrayType -> arrayTypeHint(builder, type)
        is JSNamedType -> classTypeHint(builder, type)
        is JSGenericTypeImpl -> classTypeHint(builder, type)
        is JSRecordTypeImpl -> recordTypeHint(builder, type)
        else -> textTypeHint(builder, type)
      }
    }
    if (result == null) {
      builder.text(PLACEHOLDER_MARK)
    }
  }

  private fun recordTypeHint(builder: PresentationTreeBuilder, recordType: JSRecordTypeImpl) {
    val typeMembers = recordType.typeMembers
              .sortedWith(JSDeclarativeTypeHintsFactoryRecordTypeHintInlinedSortedByClosure())
    // One or two members start with no collapse preference; three or more start collapsed.
    builder.collapsibleList(getListCollapseState(typeMembers.size),
                            JSDeclarativeTypeHintsFactoryRecordTypeHintClosure(typeMembers),
                            JSDeclarativeTypeHintsFactoryRecordTypeHintClosure2)
  }

  internal fun recordTypePropertySignature(builder: CollapsiblePresentationTreeBuilder,
                                           typeMember: JSRecordType.PropertySignature) {
    // For example, a const optional member x writes "readonly x?: " followed by the hint for its
    // type.
    builder.text((if (typeMember.isConst) "readonly " else "") + typeMember.memberName + (if (typeMember.isOptional) "?: " else ": "))
    typeHint(builder, typeMember.jsType)

  }

  internal fun recordTypeIndexSignatureTypeHint(builder: CollapsiblePresentationTreeBuilder,
                                                typeMember: JSRecordType.IndexSignature) {
    // Index signatures always use the fixed parameter name p, giving text such as "[p: string]:
    // number".
    builder.text("[p: ")
    typeHint(builder, typeMember.memberParameterType)
    builder.text("]: ")
    typeHint(builder, typeMember.memberType)
  }

  internal fun recordTypeCallSignatureTypeHint(builder: CollapsiblePresentationTreeBuilder,
                                               typeMember: JSRecordType.CallSignature) {
    val parameterTypeDecorators = typeMember.parameterTypeDecorators
    // Construct signatures get a "new" prefix, giving text such as "new (a: string): Foo".
    if (typeMember.hasNew()) {
      builder.text("new (")
    } else {
      builder.text("(")
    }
    // Parameters are written between the parentheses, followed by the return type.
    join(builder, parameterTypeDecorators,
         JSDeclarativeTypeHintsFactoryRecordTypeCallSignatureTypeHintClosure,
         JSDeclarativeTypeHintsFactoryRecordTypeCallSignatureTypeHintClosure2)
    builder.text("): ")
    typeHint(builder, typeMember.functionType.returnType)
  }

  private fun literalTypeHint(builder: PresentationTreeBuilder, type: JSLiteralType<*>) {
    // The literal text is kept when widening is not allowed or the source is a const context;
    // otherwise the widened type is shown.
    if (!type.allowWidening() || JSWidenType.isConstContext(type.sourceElement)) {
      textTypeHint(builder, type)
    }
    else {
      textTypeHint(builder, type.widen(true))
    }
  }

  private fun compositeTypeHint(builder: PresentationTreeBuilder, type: JSUnionOrIntersectionType) {

    // Composite base implementations supply presentable members; other unions fall back to their
    // raw member list.
    val types = if (type is JSCompositeTypeBaseImpl)
                  type.getPresentableTypes(JSType.TypeTextFormat.PRESENTABLE)
                else
                  type.types
    // Contextual unions are collapsed first; if only one type remains it is rendered alone, with
    // no separator.
    val types2 = if (type is JSContextualUnionType) {
      val collapsed = JSCompositeTypeFactory.collapseTypesForUnion(types, type.isJavaScript)
      if (collapsed.size == 1) {
        typeHint(builder, collapsed[0])
        return
      }
      collapsed
    }
    else types

    // Duplicates are removed by presentable text after the same widening rule as literalTypeHint.
    // For example, two widenable numeric literals both key as their widened text, leaving one
    // entry that is rendered as a single type.
    val distinctBy = types2.distinctBy {
      (if (it is JSLiteralType<*> && it.allowWidening() && !JSWidenType.isConstContext(it.sourceElement)) it.widen(true) else it)
        .getTypeText(JSType.TypeTextFormat.PRESENTABLE)
    }
    if (distinctBy.size == 1) {
      typeHint(builder, distinctBy[0])
      return
    }

    // " & " is used only for a non-union type that is not a contextual union; everything else is
    // joined with " | ".
    val separator = if (!type.isUnionType && type !is JSContextualUnionType) " & " else " | "
    builder.collapsibleList(getListCollapseState(distinctBy.size),
                            JSDeclarativeTypeHintsFactoryCompositeTypeHintClosure(distinctBy, separator),
                            JSDeclarativeTypeHintsFactoryCompositeTypeHintClosure2)
  }

  /**
   * For example, size 2 gives NoPreference and size 3 gives Collapsed.
   */
  private fun getListCollapseState(size: Int) = if (size <= 2) CollapseState.NoPreference else CollapseState.Collapsed

  private fun arrayTypeHint(builder: PresentationTreeBuilder, type: JSArrayType) {
    var prefixText = ""
    if (type.isReadonly) {
      prefixText = "readonly "
    }
    val nested = type.type
    // Parentheses are added unless the element type is named or any, so a union element gives "(A
    // | B)[]" while Foo gives "Foo[]".
    val withBraces = nested !is JSNamedType && nested !is JSAnyType
    if (withBraces) {
      prefixText += "("
    }
    val postfixText = if (withBraces) ")[]" else "[]"

    // Prefix and suffix are toggle buttons, so clicking them switches state. The prefix is skipped
    // when it is empty, which happens for a non-readonly array without parentheses.
    builder.collapsibleList(expandedState = {
      if (prefixText.isNotEmpty()) toggleButton { text(prefixText) }
      typeHint(this, nested)
      toggleButton { text(postfixText) }
    }, collapsedState = JSDeclarativeTypeHintsFactoryArrayTypeHintClosure2
    )
  }

  private fun textTypeHint(builder: PresentationTreeBuilder, type: JSType?) {
    val type1 = type ?: JSAnyType.getSimple()
    // An empty presentable text is shown as "Unknown" so the hint is never blank.
    val text = type1.getTypeText(JSType.TypeTextFormat.PRESENTABLE).ifEmpty { "Unknown" }
    builder.text(text)
  }

  private fun enumLiteralTypeHint(builder: PresentationTreeBuilder, type: TypeScriptEnumLiteralType<*>) {
    val enumFieldName = type.enumFieldName
    builder.text(enumFieldName)
  }

  private fun classTypeHint(builder: PresentationTreeBuilder, classType: JSType) {
    // Generic arrays are converted to an array type and go back through typeHint, which reaches
    // arrayTypeHint.
    if (classType is JSGenericTypeImpl && JSArrayType.isGenericArray(classType)) {
      typeHint(builder, JSArrayType.GenericArrayBuilder.asArrayIfGenericType(classType))
      return
    }
    // Generic types resolve through their base type; the type arguments are appended after the
    // name.
    val type: JSType = if (classType is JSGenericTypeImpl) classType.type else classType
    val finalType = (type as? JSResolvableType) ?: run {
      textTypeHint(builder, classType)
      return
    }
    // Only the first declaration is used. If it is not a qualified named element or has no name,
    // the hint falls back to plain text.
    val candidate = finalType.resolveType().declarations.firstOrNull()
    if (candidate !is JSQualifiedNamedElement || candidate.name == null) {
      textTypeHint(builder, classType)
      return
    }
    val classNameText = candidate.name!!
    // A smart pointer keeps the navigation target valid across PSI changes; the string is the
    // handler id for the inlay action.
    val pointer = SmartPointerManager.createPointer(candidate)
    builder.text(classNameText, actionData = InlayActionData(PsiPointerInlayActionPayload(pointer),
                                                             "psi.pointer.navigation.handler"))
    // Non-generic types stop at the name, while generic ones add a collapsible argument list.
    if (classType !is JSGenericTypeImpl) return
    builder.collapsibleList(expandedState = JSDeclarativeTypeHintsFactoryClassTypeHintClosure(classType),
                            collapsedState = JSDeclarativeTypeHintsFactoryClassTypeHintClosure2)
  }

  internal fun <T, B: PresentationTreeBuilder> join(builder: B,
                                            elements: List<T>, op: B.(T) -> Unit, separator: B.() -> Unit) {
    // The separator runs before every element except the first, and an empty list writes nothing.
    elements.forEachIndexed { idx, element ->
      if (idx > 0) {
        separator(builder)
      }
      op(builder, element)
    }
  }
}
