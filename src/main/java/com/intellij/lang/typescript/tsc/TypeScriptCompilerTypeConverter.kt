/*
 * Converts types and declarations from the TypeScript compiler's object model into IntelliJ
 * JavaScript types and PSI elements. The Type overload of toJSType first wraps object types
 * directly, then builds a type source from the symbol's first declaration through findPsiElement
 * and dispatches on the exact flags value, recursing into component types. Unsupported kinds, and
 * composite types with a part that fails to convert, yield null, so callers must handle a null
 * result. The Signature overload reuses toJSType for the return type, and the read-lock annotation
 * on the public entry points applies because PSI files are looked up along the way.
 */
package com.intellij.lang.typescript.tsc

import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter
import com.intellij.lang.javascript.psi.types.JSAnyType
import com.intellij.lang.javascript.psi.types.JSBigIntLiteralTypeImpl
import com.intellij.lang.javascript.psi.types.JSBooleanLiteralTypeImpl
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl
import com.intellij.lang.javascript.psi.types.JSParameterTypeDecoratorImpl
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeContext
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory
import com.intellij.lang.javascript.psi.types.JSUniqueSymbolTypeImpl
import com.intellij.lang.javascript.psi.types.JSUnknownType
import com.intellij.lang.javascript.psi.types.TypeScriptGenericThisTypeImpl
import com.intellij.lang.javascript.psi.types.TypeScriptObjectJSTypeImpl
import com.intellij.lang.javascript.psi.types.TypeScriptTemplateLiteralJSTypeImpl
import com.intellij.lang.javascript.psi.types.TypeScriptConditionalTypeJSTypeImpl
import com.intellij.lang.javascript.psi.types.TypeScriptIndexedAccessJSTypeImpl
import com.intellij.lang.javascript.psi.types.TypeScriptTypeOperatorJSTypeImpl
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptEnumLiteralTypeImpl
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericParameterImpl
import com.intellij.lang.typescript.tsc.gen.ConditionalType
import com.intellij.lang.typescript.tsc.gen.Declaration
import com.intellij.lang.typescript.tsc.gen.FreshableIntrinsicType
import com.intellij.lang.typescript.tsc.gen.IndexType
import com.intellij.lang.typescript.tsc.gen.IndexedAccessType
import com.intellij.lang.typescript.tsc.gen.IntersectionType
import com.intellij.lang.typescript.tsc.gen.IntrinsicType
import com.intellij.lang.typescript.tsc.gen.LiteralType
import com.intellij.lang.typescript.tsc.gen.Node
import com.intellij.lang.typescript.tsc.gen.NumberLiteralType
import com.intellij.lang.typescript.tsc.gen.PseudoBigInt
import com.intellij.lang.typescript.tsc.gen.Signature
import com.intellij.lang.typescript.tsc.gen.SourceFile
import com.intellij.lang.typescript.tsc.gen.StringLiteralType
import com.intellij.lang.typescript.tsc.gen.SymbolFlagsValues as SymbolFlags
import com.intellij.lang.typescript.tsc.gen.SyntaxKindValues
import com.intellij.lang.typescript.tsc.gen.TemplateLiteralType
import com.intellij.lang.typescript.tsc.gen.Type
import com.intellij.lang.typescript.tsc.gen.TypeFlagsValues as TypeFlags
import com.intellij.lang.typescript.tsc.gen.TypeParameter
import com.intellij.lang.typescript.tsc.gen.UnionType
import com.intellij.lang.typescript.tsc.gen.intersects
import com.intellij.lang.typescript.tsc.types.TypeScriptCompilerIntersectionType
import com.intellij.lang.typescript.tsc.types.TypeScriptCompilerObjectTypeImpl
import com.intellij.lang.typescript.tsc.types.TypeScriptCompilerUnionTypeImpl
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.intellij.util.concurrency.annotations.RequiresReadLock
import java.math.BigInteger

/**
 * Project-level service: the project is needed to resolve PSI files and is passed to the object,
 * union and intersection wrappers.
 */
@Service(Service.Level.PROJECT)
class TypeScriptCompilerTypeConverter(private val project: Project) {

  @RequiresReadLock
  fun toJSType(tscType: Type): JSType? {
    // Checked with intersects before the exact-match dispatch, so an object type is wrapped
    // whatever other flag bits it carries.
    if (tscType.flags.intersects(TypeFlags.Object))
      return TypeScriptCompilerObjectTypeImpl(tscType, project).asJSType()

    // Only the first declaration is consulted; with no symbol, no declarations or no matching PSI
    // element, this explicitly-declared empty source is used.
    var typeSource = JSTypeSource.EMPTY_TS_EXPLICITLY_DECLARED
    tscType.symbol?.declarations?.getOrNull(0)?.let { decl ->
      val element = findPsiElement(decl)
      if (element != null) typeSource = JSTypeSourceFactory.createTypeSource(element, true)
    }

    // Cases compare the whole flags value for equality, so a combination not listed here, such as
    // an unlisted extra bit, falls through to the error branch.
    return when (tscType.flags) {
      TypeFlags.Any -> JSAnyType.get(typeSource)
      TypeFlags.Unknown -> JSUnknownType.TS_INSTANCE
      TypeFlags.String -> JSNamedTypeFactory.createStringPrimitiveType(typeSource)
      TypeFlags.Number -> JSNamedTypeFactory.createNumberPrimitiveType(typeSource)
      // The compiler may report boolean with the Union bit set as well; both combinations map to
      // the primitive boolean type.
      TypeFlags.Boolean,
      TypeFlags.Boolean or TypeFlags.Union
        -> JSNamedTypeFactory.createBooleanPrimitiveType(typeSource)

      TypeFlags.Enum -> null
      TypeFlags.BigInt -> JSNamedTypeFactory.createBigIntPrimitiveType(typeSource)

      TypeFlags.StringLiteral ->
        JSStringLiteralTypeImpl((tscType as StringLiteralType).value, false, typeSource)
      // The qualified label comes from getEnumAndFieldNames, joined as "enum.field", while the
      // string value is kept as the literal value.
      TypeFlags.StringLiteral or TypeFlags.EnumLiteral -> {
        val (enumName, fieldName) = getEnumAndFieldNames(tscType)
        TypeScriptEnumLiteralTypeImpl((tscType as StringLiteralType).value, "$enumName.$fieldName", typeSource)
      }
      TypeFlags.NumberLiteral,
      TypeFlags.NumberLiteral or TypeFlags.EnumLiteral
        -> {
        val value = (tscType as NumberLiteralType).value
        // The compiler value may come back as an Int or a Double, so 5 gives 5.0 and 1.5 gives 1.5.
        val doubleValue = if (value is Int) value.toDouble() else value as Double
        // Enum members get the qualified label, and only plain number literals carry freshness.
        if (tscType.flags == (TypeFlags.NumberLiteral or TypeFlags.EnumLiteral)) {
          val (enumName, fieldName) = getEnumAndFieldNames(tscType)
          TypeScriptEnumLiteralTypeImpl(doubleValue, "$enumName.$fieldName", typeSource)
        } else {
          // A literal counts as fresh when its freshType equals the type itself.
          val isFreshLiteralType = (tscType as NumberLiteralType).freshType == tscType
          JSNumberLiteralTypeImpl(doubleValue, isFreshLiteralType, typeSource)
        }
      }
      TypeFlags.BooleanLiteral,
      TypeFlags.BooleanLiteral or TypeFlags.EnumLiteral
        -> {
        val isFreshLiteralType = (tscType as FreshableIntrinsicType).freshType == tscType
        // intrinsicName is parsed with toBoolean, so "true" gives true and any other name gives
        // false.
        JSBooleanLiteralTypeImpl((tscType as FreshableIntrinsicType).intrinsicName.toBoolean(), isFreshLiteralType, typeSource)
      }
      TypeFlags.BigIntLiteral -> {
        val isFreshLiteralType = (tscType as LiteralType).freshType == tscType
        val value = ((tscType as LiteralType).value as PseudoBigInt)
        // The magnitude is parsed from the decimal string and the sign applied separately:
        // base10Value "42" with negative set gives "-42".
        var value2 = BigInteger(value.base10Value)
        if (value.negative) value2 = value2.negate()
        JSBigIntLiteralTypeImpl(value2.toString(10), isFreshLiteralType, typeSource)
      }

      TypeFlags.ESSymbol -> JSNamedTypeFactory.createSymbolPrimitiveType(typeSource)
      TypeFlags.Void -> JSNamedTypeFactory.createVoidType(typeSource)
      TypeFlags.Undefined -> JSNamedTypeFactory.createUndefinedType(typeSource)
      // Null is mapped to its own null type, distinct from undefined.
      TypeFlags.Null -> JSNamedTypeFactory.createNullType(typeSource)
      TypeFlags.Never -> JSNamedTypeFactory.createNeverType(typeSource)

      TypeFlags.UniqueESSymbol -> JSUniqueSymbolTypeImpl(typeSource)

      TypeFlags.TypeParameter -> {
        // The constraint is converted recursively and is null when absent or unconvertible.
        val constraint = (tscType as TypeParameter).constraint?.let { toJSType(it) }
        if (tscType.isThisType == true) {
          // For a generic constraint, the this-type wraps the constraint's source and base type,
          // and the constraint's type arguments are kept on the outer generic.
          if (constraint is JSGenericTypeImpl) {
            JSGenericTypeImpl(typeSource, TypeScriptGenericThisTypeImpl(constraint.source, constraint.type), constraint.arguments)
          }
          else
            TypeScriptGenericThisTypeImpl(typeSource, constraint)
        }
        else {

          // Tries the declaration's element, then its parent, taking the first non-null result of
          // the closure. If neither gives one, the whole result is null. isConst falls back to
          // false for elements that are not TypeScriptTypeParameter.
          arrayOf(typeSource.sourceElement, typeSource.sourceElement?.parent)
            .asSequence()
            .mapNotNull(TypeScriptCompilerTypeConverterToJSTypeTypeParamSrcElementClosure)
            .firstOrNull()?.let { typeParamSrcElement ->
              TypeScriptGenericParameterImpl(
                typeParamSrcElement.genericId, typeSource, constraint, (typeParamSrcElement as? TypeScriptTypeParameter)?.isConst ?: false)
            }
        }
      }

      TypeFlags.Union,
      TypeFlags.Union or TypeFlags.EnumLiteral
        -> if ((tscType as UnionType).types.all { toJSType(it) != null })
        TypeScriptCompilerUnionTypeImpl(tscType, project, typeSource!!)
      else null

      TypeFlags.Intersection ->
        if ((tscType as IntersectionType).types.all { toJSType(it) != null })
          TypeScriptCompilerIntersectionType(tscType, project, typeSource!!)
        else null

      TypeFlags.Index -> {
        val referencedType = toJSType((tscType as IndexType).type)
        // keyof is built only when its operand converts; otherwise null.
        referencedType?.let { TypeScriptTypeOperatorJSTypeImpl("keyof", it, typeSource) }
      }
      TypeFlags.IndexedAccess -> {
        val objectType = toJSType((tscType as IndexedAccessType).objectType)
        val keyType = toJSType((tscType as IndexedAccessType).indexType)
        if (objectType != null && keyType != null) {
          TypeScriptIndexedAccessJSTypeImpl(objectType, keyType, typeSource)
        } else null
      }
      TypeFlags.Conditional -> {
        val checkType = toJSType((tscType as ConditionalType).checkType)
        val extendsType = toJSType((tscType as ConditionalType).extendsType)
        // The resolved branches may be absent, and any missing or unconvertible part of the four
        // makes the result null.
        val resolvedTrueType = (tscType as ConditionalType).resolvedTrueType?.let { toJSType(it) }
        val resolvedFalseType = (tscType as ConditionalType).resolvedFalseType?.let { toJSType(it) }
        if (checkType != null && extendsType != null && resolvedTrueType != null && resolvedFalseType != null) {
          TypeScriptConditionalTypeJSTypeImpl(checkType, extendsType, resolvedTrueType, resolvedFalseType, typeSource)
        } else null
      }

      TypeFlags.Substitution -> null
      TypeFlags.NonPrimitive -> {
        // Among non-primitive intrinsics only "object" is mapped.
        when ((tscType as IntrinsicType).intrinsicName) {
          "object" -> TypeScriptObjectJSTypeImpl(typeSource, JSTypeContext.INSTANCE)
          else -> null
        }
      }

      TypeFlags.TemplateLiteral -> {
        val texts: List<String> = (tscType as TemplateLiteralType).texts
        // Unlike union and intersection, spans that fail to convert are dropped rather than
        // failing the whole type.
        val types: List<JSType> = tscType.types.mapNotNull { toJSType(it) }
        TypeScriptTemplateLiteralJSTypeImpl(texts, types, typeSource)
      }

      TypeFlags.StringMapping -> null

      else -> {
        // Any flags value not matched above is logged as an error and converted to null.
        logger<TypeScriptCompilerTypeConverter>().error("Unknown TypeScript compiler type with flags ${tscType.flags}")
        null
      }
    }
  }

  private fun getEnumAndFieldNames(tscType: Type): Pair<String, String> {
    // With no symbol the field name is empty.
    val fieldName = tscType.symbol?.escapedName ?: ""
    // walk up the parent symbols, stopping before the one declared by a source file
    val enumName = generateSequence(tscType.symbol?.parent) { symbol ->
        if (symbol.parent?.valueDeclaration?.isSourceFile() != true) symbol.parent else null
      }
      .map(TypeScriptCompilerTypeConverterGetEnumAndFieldNamesEnumNameClosure2)
      .toList().reversed().joinToString(".")
    return enumName to fieldName
  }

  @RequiresReadLock
  fun findPsiElement(declaration: Declaration): PsiElement? {
    // Climbs node parents to the nearest source-file node to learn the file path; null when the
    // declaration is not a Node or no such ancestor exists.
    val fileName: String? = generateSequence(declaration as? Node) { it.parent }
                              .find { it.isSourceFile() }
                              ?.let { (it as SourceFile).fileName }
    if (fileName == null) return null

    val file = LocalFileSystem.getInstance().findFileByPath(fileName)
    // The compiler file name is used as a local filesystem path, and a missing virtual or PSI file
    // gives null.
    val psiFile = if (file != null) PsiManager.getInstance(project).findFile(file)
    else null
    if (psiFile == null) return null

    if (declaration.isSourceFile()) return psiFile

    // pos can land on leading whitespace or comments, so those are skipped forward before taking
    // the deepest first leaf.
    val startEl = psiFile.findElementAt(declaration.pos)?.let {
      val start = if (it is PsiWhiteSpace || it is PsiComment) PsiTreeUtil.skipWhitespacesAndCommentsForward(it)
      else it
      if (start != null) PsiTreeUtil.getDeepestFirst(start) else null
    }
    // end is exclusive, hence end - 1 for the last character of the declaration.
    val endEl = psiFile.findElementAt(declaration.end - 1)?.let {
      // A trailing semicolon is stepped over when it has a previous sibling, so it does not widen
      // the matched range.
      val realEndEl = if (JSTokenTypes.SEMICOLON == it.elementType && it.prevSibling != null) it.prevSibling else it
      val end = if (realEndEl is PsiWhiteSpace || realEndEl is PsiComment) PsiTreeUtil.skipWhitespacesAndCommentsBackward(realEndEl) else realEndEl
      if (end != null) PsiTreeUtil.getDeepestLast(end) else null
    }
    // The smallest element spanning both boundary leaves is taken as the declaration's PSI
    // element.
    return PsiTreeUtil.findCommonParent(startEl, endEl)
  }

  /**
   * InputFiles nodes are treated as file boundaries too, both when searching for the file name and
   * when stopping the enum-name walk.
   */
  private fun Node.isSourceFile() = this.kind == SyntaxKindValues.SourceFile || this.kind == SyntaxKindValues.InputFiles

  /**
   * Parameters keep only their names and the Optional symbol flag, with no parameter types; the
   * return type is null when unresolved or unconvertible, and the source is always the empty
   * explicitly-declared one.
   */
  fun toJSType(signature: Signature): JSType {
    val parameters = signature.parameters.map { parameter ->
      val optional = parameter.flags.intersects(SymbolFlags.Optional)
      JSParameterTypeDecoratorImpl(parameter.escapedName, null, optional, false, true)
    }
    val resultType = signature.resolvedReturnType?.let { toJSType(it) }
    return JSFunctionTypeImpl(JSTypeSource.EMPTY_TS_EXPLICITLY_DECLARED, parameters, resultType)
  }
}
