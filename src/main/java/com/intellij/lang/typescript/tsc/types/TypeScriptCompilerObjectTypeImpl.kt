/*
 * Converts an object type from the TypeScript compiler into the IDE's JS type model, looking up
 * each piece through the project's TypeScriptCompilerTypeConverter service. asJSType first
 * converts any type arguments. It then prefers a special named type chosen by the symbol's name,
 * and otherwise builds a type from each declaration that maps to a PSI element, joining the
 * results in a contextual union. If type arguments were converted, the result is wrapped in a
 * generic type. Text building and function-type lookup use that converted type when there is one,
 * and otherwise fall back to the compiler type itself or to its raw call and construct signatures.
 */
package com.intellij.lang.typescript.tsc.types

import com.intellij.lang.ecmascript6.psi.JSClassExpression
import com.intellij.lang.javascript.psi.JSElementBase
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeTextBuilder
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory
import com.intellij.lang.javascript.psi.types.JSContext
import com.intellij.lang.javascript.psi.types.JSFreshObjectLiteralTypeImpl
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory
import com.intellij.lang.javascript.psi.types.JSRecordMemberSourceFactory
import com.intellij.lang.javascript.psi.types.JSResolvableType
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfoImpl
import com.intellij.lang.javascript.psi.types.JSSpecialNamedTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl
import com.intellij.lang.javascript.psi.types.JSTypeContext
import com.intellij.lang.javascript.psi.types.JSTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory
import com.intellij.lang.javascript.psi.types.TypeScriptJSFunctionTypeImpl
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser
import com.intellij.lang.javascript.psi.types.evaluable.JSClassExpressionType
import com.intellij.lang.javascript.psi.types.recordImpl.ComputedPropertySignatureImpl
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl
import com.intellij.lang.typescript.tsc.TypeScriptCompilerTypeConverter
import com.intellij.lang.typescript.tsc.gen.ObjectFlagsValues
import com.intellij.lang.typescript.tsc.gen.ObjectType
import com.intellij.lang.typescript.tsc.gen.Symbol
import com.intellij.lang.typescript.tsc.gen.SymbolFlagsValues
import com.intellij.lang.typescript.tsc.gen.TransientSymbol
import com.intellij.lang.typescript.tsc.gen.Type
import com.intellij.lang.typescript.tsc.gen.TypeReference
import com.intellij.lang.typescript.tsc.gen.intersects
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.intellij.util.concurrency.annotations.RequiresReadLock
import java.util.stream.Stream

/**
 * asJSType keeps no cache, so buildTypeTextImpl and getFunctionTypesImpl rebuild the converted
 * type on every call; its source is always the fixed explicitly-declared TypeScript source.
 */
class TypeScriptCompilerObjectTypeImpl(
  tscType: Type,
  private val project: Project,
) : TypeScriptCompilerTypeDelegate(tscType, JSTypeSource.EMPTY_TS_EXPLICITLY_DECLARED), JSResolvableType {

  @RequiresReadLock
  fun asJSType(): JSType? {
    // Only a TypeReference with a non-empty resolved argument list yields arguments; an empty list
    // becomes null, so no generic wrapper is made for it.
    val typeArguments = (tscType as? TypeReference)
      ?.resolvedTypeArguments
      ?.takeIf { it.isNotEmpty() }
      ?.map { project.service<TypeScriptCompilerTypeConverter>().toJSType(it) }

    // One unconvertible argument aborts the whole conversion, so a generic type with partly
    // missing arguments is never produced.
    if (typeArguments?.any { it == null } == true) {
      // Was not able to resolve some of type arguments
      return null
    }

    // A type without a symbol has no name or declarations to build from.
    val symbol = tscType.symbol ?: return null

    // When the name matches a special type, its source is replaced by one made from the first
    // declaration that maps to a PSI element; if none maps, the special type keeps its own source,
    // and declarations are used only for names that are not special.
    val type =
      (JSSpecialNamedTypeImpl.getSpecialType(symbol.escapedName, source, JSTypeContext.INSTANCE, false)
       ?.let { specialType ->
         symbol.declarations
           ?.firstNotNullOfOrNull { declaration -> project.service<TypeScriptCompilerTypeConverter>().findPsiElement(declaration) }
           ?.let { sourceElement ->
             specialType.withNewSource(JSTypeSourceFactory.createTypeSource(sourceElement))
           }
         ?: specialType
       }
       ?: buildTypeFromDeclarations(symbol))
    return if (type != null && typeArguments != null) {
      // The generic type reuses the base type's source, so both point at the same declaration.
      JSGenericTypeImpl(type.source, type, typeArguments)
    }
    else {
      type
    }
  }

  private fun buildTypeFromDeclarations(symbol: Symbol): JSType? {
    // A missing or empty declaration list both give null.
    val declarations = symbol.declarations
                         ?.ifEmpty { return null }
                       ?: return null

    val converter = project.service<TypeScriptCompilerTypeConverter>()

    val types = mutableListOf<JSType>()
    val instanceTypeDeclarations = mutableListOf<PsiElement>()

    for (symbolDeclaration in declarations) {
      // Declarations with no PSI counterpart are skipped without failing the rest.
      val element = converter.findPsiElement(symbolDeclaration) ?: continue
      // A named class, interface or enum seen through a reference or interface object type stands
      // for its instance side; it is set aside here so that all merged declarations form one named
      // type.
      if ((element is TypeScriptClass || element is TypeScriptInterface || element is TypeScriptEnum) && element !is JSClassExpression) {
        // Instance types of interfaces and enums are collected and built by name from their declarations
        if ((tscType as ObjectType).objectFlags.intersects(ObjectFlagsValues.Reference) ||
            (tscType as ObjectType).objectFlags.intersects(ObjectFlagsValues.Interface)) {
          instanceTypeDeclarations.add(element)
          continue
        }
      }
      // Everything else, including the static side of named classes, is built per declaration, and
      // null results are dropped.
      buildTypeFromDeclaration(element)?.let { types.add(it) }
    }

    if (instanceTypeDeclarations.isNotEmpty()) {
      // The set drops duplicate elements, and the instance type goes first in the union, ahead of
      // any per-declaration types.
      types.add(0, JSTypeImpl.fromDeclarations(symbol.escapedName, instanceTypeDeclarations.toSet()))
    }

    return when {
      // An empty list means no declaration could be converted, so the caller gets null rather than
      // an empty union.
      types.isEmpty() -> null
      else -> JSCompositeTypeFactory.createContextualUnionType(types, source)
    }
  }

  /**
   * Maps one declaration to a type by its PSI kind, returning null for kinds not listed.
   */
  private fun buildTypeFromDeclaration(psiElement: PsiElement): JSType? {
    return when (psiElement) {
      is TypeScriptClass, is TypeScriptInterface, is TypeScriptEnum -> {
        psiElement as JSClass
        // Non-instance object types describe the static side of the class
        val jsContext =
          if (!(tscType as ObjectType).objectFlags.intersects(ObjectFlagsValues.Reference) &&
              !(tscType as ObjectType).objectFlags.intersects(ObjectFlagsValues.Interface)) JSContext.STATIC
          else JSContext.INSTANCE
        // Named classes, interfaces and enums reach this branch from buildTypeFromDeclarations
        // only when the static context is chosen, because their instance case was set aside
        // earlier; a class expression can arrive with either context.
        if (psiElement is JSClassExpression) {
          JSClassExpressionType(psiElement, JSTypeContext.fromJSContext(jsContext))
        }
        else {
          val qName = JSQualifiedNameImpl.fromQualifiedNamedElement(psiElement as JSElementBase)
          // The named static side is a namespace type keyed by the element's qualified name.
          JSNamedTypeFactory.createNamespace(qName, jsContext, psiElement, true, false)
        }
      }

      // a function, an object-literal method or a function expression: its written parameters, and the return type the compiler
      // sends for its signature where none is written
      is JSFunction -> TypeScriptTypeParser.buildFunctionType(psiElement).let { type ->
        val returnType = (tscType as ObjectType).callSignatures?.singleOrNull()?.takeIf { type.returnType == null }
                           ?.let { (project.service<TypeScriptCompilerTypeConverter>().toJSType(it) as JSFunctionType).returnType } ?: return@let type
        // The compiler's return type is used only when the function writes none and the object
        // type has exactly one call signature; with zero or several signatures the parsed type is
        // kept as is. The TypeScript subclass is rebuilt as itself so that its generic
        // declarations survive.
        if (type is TypeScriptJSFunctionTypeImpl) TypeScriptJSFunctionTypeImpl(type.source, type.genericDeclarations, type.parameters, type.thisType, returnType)
        else JSFunctionTypeImpl(type.source, type.parameters, returnType, type.thisType)
      }
      is JSObjectLiteralExpression -> {
        buildRecordObject(psiElement)
      }
      is JSTypeDeclaration -> {
        psiElement.jsType
      }
      else -> null
    }
  }

  /**
   * Every property becomes a signature. Its type comes only from the resolved type in the links of
   * a transient symbol flagged as transient or accessor; otherwise the type is left null and later inference from the
   * member element takes over.
   */
  private fun buildRecordObject(sourceElement: JSObjectLiteralExpression): JSType? {
    // Members are sorted by name so the resulting record does not depend on the compiler's
    // property order.
    val members =
      (tscType as ObjectType).properties
        ?.map { symbol ->
          var computedBaseType: JSType? = null
          // The combined mask matches a symbol that has either flag.
          if (symbol.flags.intersects(SymbolFlagsValues.Transient or SymbolFlagsValues.Accessor)) {
            computedBaseType = (symbol as? TransientSymbol)?.links?.type?.let { project.service<TypeScriptCompilerTypeConverter>().toJSType(it) }
          }

          // The member element is null when the symbol has no value declaration or it maps to no
          // PSI element.
          val member = symbol.valueDeclaration?.let { member -> project.service<TypeScriptCompilerTypeConverter>().findPsiElement(member) }
          // Only a member that really has a computed name becomes a computed signature; a
          // computed-name owner without one is treated as a plain property.
          if (member is JSComputedPropertyNameOwner && member.computedPropertyName != null) {
            ComputedPropertySignatureImpl(
              symbol.escapedName,
              computedBaseType,
              false,
              false,
              JSRecordMemberSourceFactory.SingleMemberSource(member)
            )
          }
          else {
            PropertySignatureImpl(
              symbol.escapedName,
              computedBaseType,
              false,
              false,
              member
            )
          }
        }
        ?.sortedWith(PropertySignatureNameComparator())
      ?: emptyList()

    val indexInfos = (tscType as ObjectType).indexInfos
    // Any index signature makes the whole literal type null, even though the members were already
    // built.
    if (indexInfos != null && indexInfos.size > 0) {
      // Index signatures are not supported here
      return null
    }
    // The fresh literal type takes its source from the literal expression, not from this wrapper.
    return JSFreshObjectLiteralTypeImpl(JSTypeSourceFactory.createTypeSource(sourceElement, true), members)
  }

  override fun buildTypeTextImpl(format: JSType.TypeTextFormat, builder: JSTypeTextBuilder) {
    // Falls back to the inherited text when conversion fails or yields a type outside
    // JSTypeBaseImpl.
    val jsType = this.asJSType()
    if (jsType is JSTypeBaseImpl) {
      jsType.buildTypeText(format, builder)
    }
    else {
      super.buildTypeTextImpl(format, builder)
    }
  }

  override fun copyWithNewSource(source: JSTypeSource): JSType {
    // The requested source is ignored, so a copy keeps the fixed explicitly-declared source.
    return this
  }

  override fun getFunctionTypesImpl(processingContext: ProcessingContext, newCallSignatures: Boolean): Stream<JSType> {
    // A converted type answers for itself; the raw signatures are read only when conversion gives
    // null.
    asJSType()
      ?.let { return it.getFunctionTypes(processingContext, newCallSignatures) }

    val signatures =
      if (newCallSignatures) (tscType as ObjectType).constructSignatures
      else (tscType as ObjectType).callSignatures

    if (signatures == null) {
      return Stream.empty()
    }

    val converter = project.service<TypeScriptCompilerTypeConverter>()
    return signatures.map(converter::toJSType).stream()
  }

  override fun resolveType(): JSResolvedTypeInfo {
    // A type without a symbol resolves to an empty name and an empty declaration list.
    val name = tscType.symbol?.escapedName ?: ""
    val converter = project.service<TypeScriptCompilerTypeConverter>()
    // Declarations with no PSI element stay in the list as null entries, so positions match the
    // symbol's declaration list.
    val declarations = tscType.symbol?.declarations?.map { converter.findPsiElement(it) } ?: emptyList()
    return JSResolvedTypeInfoImpl(name, declarations)
  }
}
