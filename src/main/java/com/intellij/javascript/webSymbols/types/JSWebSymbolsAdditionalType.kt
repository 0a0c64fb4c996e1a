/*
 * A record type whose properties come from web-symbols queries run for the context element, not
 * from stored signatures. Name lookup runs a name-match query over js properties and converts the
 * single resulting symbol. Listing runs a completion query with an empty prefix, re-queries each
 * completion name and sorts the results by name. Names, presence checks and type members all go
 * through that listing, so each call repeats the queries. The type has no index or call
 * signatures, and outside SIMPLE text it prints as any.
 */
package com.intellij.javascript.webSymbols.types

import com.intellij.javascript.webSymbols.toJSImplicitElement
import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSRecordType.CallSignature
import com.intellij.lang.javascript.psi.JSRecordType.IndexSignature
import com.intellij.lang.javascript.psi.JSRecordType.IndexSignatureKind
import com.intellij.lang.javascript.psi.JSRecordType.PropertySignature
import com.intellij.lang.javascript.psi.JSRecordType.TypeMember
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSType.TypeTextFormat
import com.intellij.lang.javascript.psi.JSTypeTextBuilder
import com.intellij.lang.javascript.psi.types.JSAnyType
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl
import com.intellij.psi.PsiElement
import com.intellij.util.Function
import com.intellij.util.ProcessingContext
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.query.WebSymbolsQueryExecutor
import com.intellij.webSymbols.query.WebSymbolsQueryExecutorFactory
import com.intellij.webSymbols.utils.asSingleSymbol

class JSWebSymbolsAdditionalType internal constructor(private val context: PsiElement, src: JSTypeSource)
  : JSTypeBaseImpl(src), JSRecordType {

  /**
   * Created on the first query and reused by every later query on this instance.
   */
  private val queryExecutor by lazy(LazyThreadSafetyMode.NONE) {
    WebSymbolsQueryExecutorFactory.create(context)
  }

  override fun copyWithNewSource(newSource: JSTypeSource): JSType =
    JSWebSymbolsAdditionalType(context, newSource)

  override fun buildTypeTextImpl(format: TypeTextFormat, builder: JSTypeTextBuilder) {
    if (format == TypeTextFormat.SIMPLE) {
      // SIMPLE text is the class name after a hash: "#JSWebSymbolsAdditionalType".
      builder.append("#" + javaClass.simpleName)
    }
    else {
      JSAnyType.get(source).buildTypeText(format, builder)
    }
  }

  /**
   * Returns itself unchanged, ignoring both the transform and the new source.
   */
  override fun copyTypeHierarchy(childTransform: Function<in JSType, out JSType>, newElement: JSTypeSource): JSType = this

  override fun asRecordTypeNoCache(): JSRecordType = this

  /**
   * Unlike name-based types, two instances are equal only when they share the same context element
   * and the same source.
   */
  override fun isEquivalentToWithSameClass(rType: JSType, context: ProcessingContext?, allowResolve: Boolean): Boolean =
    rType is JSWebSymbolsAdditionalType
    && rType.context == this.context
    && rType.source == this.source

  /**
   * A result of null from asSingleSymbol means no such property.
   */
  override fun findPropertySignature(name: String): PropertySignature? =
    queryExecutor.runNameMatchQuery("js", "properties", name)
      .let { asSingleSymbol(it) }
      ?.let { toPropertySignature(it) }

  override fun hasProperty(name: String): Boolean =
    findPropertySignature(name) != null

  /**
   * Completion items marked complete after insert are dropped. A name can match several symbols,
   * and each match becomes its own signature, so one name can appear more than once.
   */
  override fun getProperties(): List<PropertySignature> =
    queryExecutor.runCodeCompletionQuery("js", "properties", "", 0)
      .asSequence()
      .filter { !it.isCompleteAfterInsert }
      .flatMap { queryExecutor.runNameMatchQuery("js", "properties", it.name) }
      .map { toPropertySignature(it) }
      .sortedBy { it.memberName }
      .toList()

  /**
   * The set collapses names that appear more than once in the listing.
   */
  override fun getPropertyNames(): MutableSet<String> =
    properties.mapTo(hashSetOf()) { it.memberName }

  override fun hasProperties(): Boolean =
    propertyNames.isNotEmpty()

  override fun hasMembers(): Boolean =
    hasProperties()

  override fun getTypeMembers(): List<TypeMember> = properties

  /**
   * A property is optional only when required is explicitly false, so null counts as required.
   * It is read-only only for a literal true. A non-JSType type becomes null.
   */
  private fun toPropertySignature(symbol: WebSymbol): PropertySignature =
    PropertySignatureImpl(symbol.name,
                          symbol.type as? JSType,
                          symbol.required == false,
                          symbol.properties["read-only"] == true,
                          symbol.toJSImplicitElement(context))

  /**
   * No private properties, indexers or call signatures are ever reported.
   */
  override fun findPrivatePropertySignature(name: String, depth: Int): PropertySignature? = null

  @Deprecated("Deprecated in Java", ReplaceWith("null"))
  override fun findIndexer(kind: IndexSignatureKind): IndexSignature? = null

  override fun findIndexer(parameterTypeClass: Class<out JSType>): IndexSignature? = null

  override fun getIndexSignatures(): List<IndexSignature> = emptyList()

  override fun getCallSignatures(): List<CallSignature> = emptyList()

  override fun hasIndexers(): Boolean = false

  override fun isWeak(): Boolean = false

}
