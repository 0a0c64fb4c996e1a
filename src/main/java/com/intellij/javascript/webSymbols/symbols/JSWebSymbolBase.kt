/*
 * Shared base that turns a possibly null JS PSI element into a PSI-sourced web symbol.
 * Description, API status, type and documentation are computed from the source on each access.
 * Concrete subclasses supply jsKind and pointer creation. jsKind is published in the properties
 * map under the key "kind". Equality and hashing combine the concrete class, the source and the
 * name.
 */
package com.intellij.javascript.webSymbols.symbols

import com.intellij.javascript.webSymbols.apiStatus
import com.intellij.javascript.webSymbols.renderJsTypeForDocs
import com.intellij.javascript.webSymbols.documentation.JSWebSymbolDocumentationCustomizer
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSElementBase
import com.intellij.lang.javascript.psi.JSTypeOwner
import com.intellij.model.Pointer
import com.intellij.openapi.util.text.Strings
import com.intellij.psi.PsiElement
import com.intellij.webSymbols.PsiSourcedWebSymbol
import com.intellij.webSymbols.WebSymbolApiStatus
import com.intellij.webSymbols.documentation.WebSymbolDocumentation
import com.intellij.webSymbols.js.WebSymbolJsKind
import com.intellij.webSymbols.refactoring.WebSymbolRenameTarget
import com.intellij.webSymbols.search.WebSymbolSearchTarget
import java.util.Objects

abstract class JSWebSymbolBase<T : JSElement?> constructor(
  override val source: T,
) : PsiSourcedWebSymbol {

  /**
   * A null source gives no description. Otherwise the customizer picks a provider for the element
   * and renders its doc comment.
   */
  override val description: String?
    get() = source?.let { element ->
      with(JSWebSymbolDocumentationCustomizer) { providerFor(element).renderDocComment(element) }
    }

  /**
   * Only JSElementBase sources carry a status. Any other source, including null, counts as Stable.
   */
  override val apiStatus: WebSymbolApiStatus
    get() = (source as? JSElementBase)?.apiStatus
            ?: WebSymbolApiStatus.Stable

  override val type: Any?
    get() = (source as? JSTypeOwner)?.jsType

  override val properties: Map<String, Any?>
    get() = mapOf("kind" to jsKind)

  abstract val jsKind: WebSymbolJsKind

  override val searchTarget: WebSymbolSearchTarget?
    get() = WebSymbolSearchTarget.create(this)

  override val renameTarget: WebSymbolRenameTarget?
    get() = WebSymbolRenameTarget.create(this)

  /**
   * The exact class match keeps two wrapper types over the same element unequal. The name is
   * compared as well, which keeps equals consistent with hashCode.
   */
  override fun equals(other: Any?): Boolean =
    other === this
    || (other is JSWebSymbolBase<*>
        && other.javaClass == javaClass
        && other.source == source
        && other.name == name)

  /**
   * Hashes the same source and name that equals compares, so equal symbols hash alike.
   */
  override fun hashCode(): Int = Objects.hash(source, name)

  override fun createDocumentation(location: PsiElement?): WebSymbolDocumentation? {
    // There is no printer when the source is null, which also leaves documentationLocation null.
    val docPrinter = source?.let { JSWebSymbolDocumentationCustomizer.JSWebSymbolDeclarationDocPrinter(it, location) }
    // The definition falls back in order: first the printer's declaration doc, then the rendered
    // JS type of the source name (or the symbol name when that is null), then the XML-escaped
    // name.
    return WebSymbolDocumentation.create(this, location,
                                         definition = docPrinter?.definitionDoc
                                                      ?: renderJsTypeForDocs(source?.name ?: name)
                                                      ?: Strings.escapeXmlEntities(name),
                                         documentationLocation = docPrinter?.location)
  }

  /**
   * Narrows the pointer type so each subclass restores a symbol of its own element type.
   */
  abstract override fun createPointer(): Pointer<out JSWebSymbolBase<T>>
}
