/*
 * Maps web-symbol type references and attribute value types onto the JavaScript/TypeScript type
 * model. `resolve` turns each reference into a JS type through `getType`, can give each one a type
 * source built from the first context file, and merges them with `getCommonType`. The other
 * overrides answer questions about a type: whether it is boolean, which enum values it offers and
 * whether those values are strict. They also supply fixed string, boolean, number or
 * string-literal-union types. Instances hold only constructor values, while the companion holds a
 * shared TS type source and static helpers that the instance overrides reuse.
 */
package com.intellij.javascript.webSymbols.types

import com.intellij.html.webSymbols.attributes.WebSymbolHtmlAttributeInfo
import com.intellij.html.webSymbols.attributes.WebSymbolHtmlAttributeValueTypeSupport
import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeUtils
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory
import com.intellij.lang.javascript.psi.types.JSContext
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory
import com.intellij.lang.javascript.psi.types.JSNotARecordType
import com.intellij.lang.javascript.psi.types.JSPrimitiveLiteralType
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory
import com.intellij.lang.javascript.psi.types.JSUnionType
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType
import com.intellij.lang.javascript.psi.types.primitives.JSStringType
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.util.ThreeState
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbolTypeSupport
import com.intellij.webSymbols.completion.WebSymbolCodeCompletionItem

/**
 * Resolves Web Symbol type references to JavaScript/TypeScript types.
 * If [project] and a non-empty [context] are passed to the constructor, resolved types get a type source
 * created by [JSTypeSourceFactory.createTypeSource] from the first file in [context].
 * If [defaultModuleName] is passed to the constructor, it is used as the module of [JSModuleOrGlobalSymbolRefType]s
 * for references without a module specification.
 */
@Suppress("MemberVisibilityCanBePrivate")
class TypeScriptSymbolTypeSupport(
  private val project: Project? = null,
  private val context: List<VirtualFile> = listOf(),
  private val defaultModuleName: String? = null,
) : WebSymbolHtmlAttributeValueTypeSupport {

  /**
   * A reference that `getType` cannot map stays in the list as null rather than being dropped, and
   * an empty reference list yields null instead of calling `getCommonType`.
   */
  override fun resolve(types: List<WebSymbolTypeSupport.TypeReference>): Any? {
    // A type source is built only with a project and at least one context file; `findFile` may
    // still give null for the first file.
    val typeSource = context
      .takeIf { project != null && context.isNotEmpty() }
      ?.let { JSTypeSourceFactory.createTypeSource(project?.let { p -> PsiManager.getInstance(p).findFile(it.first()) }, false) }
    return types
      .map { typeReference ->
        getType(typeReference.name, typeReference.module)
          ?.let { if (typeSource != null) it.withNewSource(typeSource) else it }
      }
      .takeIf { it.isNotEmpty() }
      ?.let { JSCompositeTypeFactory.getCommonType(it, EXPLICITLY_DECLARED_TS, false) }
  }

  /**
   * A non-`JSType` value gives null; otherwise the type is substituted before use.
   */
  override fun resolve(symbol: WebSymbol, type: Any?): Any? =
    (type as? JSType)?.substitute()

  override fun isBoolean(symbol: WebSymbol, type: Any?): ThreeState =
    isBoolean(type)

  override fun createStringType(symbol: WebSymbol): Any =
    JSStringType.STRING_EMPTY_EXPLICIT_TYPE

  override fun createBooleanType(symbol: WebSymbol): Any =
    JSBooleanType.BOOLEAN_EMPTY_EXPLICIT_TYPE

  override fun createNumberType(symbol: WebSymbol): Any =
    JSNumberType.NUMBER_EMPTY_EXPLICIT_TYPE

  /**
   * Each completion item's name becomes a string literal type, so items `a` and `b` yield the
   * union `'a' | 'b'`.
   */
  override fun createEnumType(symbol: WebSymbol, values: List<WebSymbolCodeCompletionItem>): Any =
    JSCompositeTypeFactory.createUnionType(
      JSTypeSource.EXPLICITLY_DECLARED,
      values.map { JSStringLiteralTypeImpl(it.name, false, JSTypeSource.EXPLICITLY_DECLARED) }
    )

  override fun getEnumValues(symbol: WebSymbol, type: Any?): List<WebSymbolCodeCompletionItem>? {
    // Nullable components are stripped first so that a nullable union is judged by its other
    // members.
    val type2 = JSTypeUtils.removeNullableComponents(type as? JSType)
    // Only string literal members of a union count; a union with none of them falls through to the
    // enum declaration check below.
    if (type2 is JSUnionType) {
      type2.types
        ?.asSequence()
        ?.filterIsInstance<JSStringLiteralTypeImpl>()
        ?.map(TypeScriptSymbolTypeSupportGetEnumValuesClosure1x1)
        ?.toList()
        ?.takeIf { it.isNotEmpty() }
        ?.let { return it }
    }
    // Otherwise the values come from a TypeScript enum declaration that is the type's source
    // element.
    val element = type2?.source?.sourceElement
    if (element is TypeScriptEnum) {
      // Each enum field becomes an item named after the field, whose symbol is built from the
      // field; non-field members are skipped and an empty result becomes null.
      return element.fields
        ?.mapNotNull {
          if (it is TypeScriptEnumField) {
            WebSymbolCodeCompletionItem.create(it.name!!,
                                               symbol =
                                                 WebSymbolHtmlAttributeInfo.createEnumConstValueSymbol(
                                                   symbol.origin, it.name!!, it))
          }
          else null
        }
        ?.takeIf { it.isNotEmpty() }
    }
    return null
  }

  override fun strictEnumValues(symbol: WebSymbol, type: Any?): Boolean {
    val type2 = JSTypeUtils.removeNullableComponents(type as? JSType)
    // Values are strict for a boolean type, for a union whose members are all primitive literals
    // (`'a' | 1` qualifies, `'a' | string` does not) or for a type sourced from an enum
    // declaration.
    if (type2 is JSBooleanType
        || (type2 as? JSUnionType)?.types?.let { it.all { type -> type is JSPrimitiveLiteralType<*> } } ?: false)
      return true
    val element = type2?.source?.sourceElement
    return element is TypeScriptEnum
  }

  private fun getType(typeDef: String, module: String?): JSType? =
    if (typeDef.any { it == '(' || it == '[' || it == '<' || it == '|' || it == '&' || it == ':' || it == '.' })
      TSParsedType(JSTypeSource.EMPTY_TS, typeDef)
    else
      (if (StringUtil.isQuotedString(typeDef)) typeDef.subSequence(1, typeDef.length - 1).toString() else null)?.let {
          JSStringLiteralTypeImpl(it, false, EXPLICITLY_DECLARED_TS)
        }
      ?: JSNamedTypeFactory.createType(typeDef, EXPLICITLY_DECLARED_TS, JSContext.INSTANCE).takeIf { it !is JSTypeImpl }
      ?: (module ?: defaultModuleName)?.let { JSModuleOrGlobalSymbolRefType(EXPLICITLY_DECLARED_TS, typeDef, it) }

  companion object {

    /**
     * Shared TypeScript, explicitly declared type source with no source element.
     */
    private val EXPLICITLY_DECLARED_TS = JSTypeSource(null, JSTypeSource.SourceLanguage.TS, true)

    private val BOOLEAN_TYPE: JSType
      get() = JSBooleanType.BOOLEAN_EMPTY_EXPLICIT_TYPE

    @JvmStatic
    fun isBoolean(type: Any?): ThreeState =
      JSTypeUtils.removeNullableComponents(type as? JSType)?.substitute()?.let { type ->
        when (type) {
          is JSUnionType ->
            type.types
              .fold(null as ThreeState?) { acc, prop ->
                val value = isBoolean(prop)
                // Members are folded pairwise: all YES gives YES, YES then NO gives UNSURE, and
                // once UNSURE the result stays UNSURE; an empty union folds to null and so ends as
                // NO.
                if (value != acc && acc != null) ThreeState.UNSURE else value
              }
          is JSObjectType -> ThreeState.NO
          else ->
            if (JSTypeUtils.isAnyType(type)) ThreeState.NO
            else {
              // A `JSTypeImpl` whose record view has members counts as NO even if assignable to
              // boolean.
              val recordType: JSRecordType? = (type as? JSTypeImpl)?.asRecordType()
              if ((recordType == null || recordType is JSNotARecordType)
                  && type.isDirectlyAssignableType(BOOLEAN_TYPE, null)) ThreeState.YES
              else ThreeState.NO
            }
        }
      } ?: ThreeState.NO

    @JvmStatic
    fun extractEnumLikeType(type: JSType?): JSType? {
      // A null input gives null, and a result that substitutes to `never` is reported as null.
      return type
        ?.transformTypeHierarchy { TypeScriptSymbolTypeSupportCompanionExtractEnumLikeTypeClosure(it) }
        ?.substitute()
        ?.takeIf { it !is TypeScriptNeverType }
    }
  }

}
