/*
 * Customizes documentation for web symbols tied to JavaScript. For a PSI-sourced JS-namespace
 * symbol with empty documentation, it renders the source element's definition and location through
 * JSWebSymbolDeclarationDocPrinter and its doc comment through JSDocDescriptionBuilder, choosing
 * the TypeScript or JavaScript provider by dialect. Otherwise, when a location is given, JS
 * symbols and properties get a one-line definition built from the highlighted name and the
 * rendered type. In every other case the documentation is returned unchanged.
 */
package com.intellij.javascript.webSymbols.documentation

import com.intellij.javascript.webSymbols.renderJsTypeForDocs
import com.intellij.javascript.webSymbols.toJSImplicitElement
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.documentation.JSDocBuilderSimpleInfo
import com.intellij.lang.javascript.documentation.JSDocMethodInfoBuilder
import com.intellij.lang.javascript.documentation.JSDocMethodInfoPrinter
import com.intellij.lang.javascript.documentation.JSDocSimpleInfoPrinter
import com.intellij.lang.javascript.documentation.JSDocSymbolInfoBuilder
import com.intellij.lang.javascript.documentation.JSDocSymbolInfoPrinter
import com.intellij.lang.javascript.documentation.JSDocumentationBuilder
import com.intellij.lang.javascript.documentation.JSDocumentationProvider
import com.intellij.lang.javascript.documentation.JSDocumentationUtils
import com.intellij.lang.javascript.documentation.JavaScriptDocumentationProvider
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSFunctionItem
import com.intellij.lang.javascript.psi.JSInitializerOwner
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment
import com.intellij.lang.javascript.validation.JSTooltipWithHtmlHighlighter
import com.intellij.lang.typescript.documentation.TypeScriptDocumentationProvider
import com.intellij.psi.PsiElement
import com.intellij.webSymbols.PsiSourcedWebSymbol
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbol.Companion.JS_PROPERTIES
import com.intellij.webSymbols.WebSymbol.Companion.JS_SYMBOLS
import com.intellij.webSymbols.documentation.WebSymbolDocumentation
import com.intellij.webSymbols.documentation.WebSymbolDocumentationCustomizer
import com.intellij.webSymbols.utils.qualifiedKind

class JSWebSymbolDocumentationCustomizer : WebSymbolDocumentationCustomizer {
  override fun customize(symbol: WebSymbol,
                         location: PsiElement?,
                         documentation: WebSymbolDocumentation): WebSymbolDocumentation {
    // A PSI-sourced JS symbol whose documentation already has content skips this branch and can
    // still get the name-and-type definition below; a source that is not a JSElement leaves the
    // documentation as is.
    return if (symbol is PsiSourcedWebSymbol && symbol.namespace == WebSymbol.NAMESPACE_JS && !documentation.isNotEmpty()) {
      (symbol.source as? JSElement)
        ?.let {
          val docPrinter = JSWebSymbolDeclarationDocPrinter(it, location)
          var definitionDoc = docPrinter.definitionDoc
          // Fallback order: the printer's definition, then the symbol's rendered type using the
          // element's name or else the symbol's, then the existing definition.
          if (definitionDoc == null) {
            val name = it.name ?: symbol.name
            definitionDoc = symbol.renderJsTypeForDocs(name) ?: documentation.definition
          }
          // The description comes from the element's own doc comment, and the location is appended
          // as a footnote.
          documentation.withDefinition(definitionDoc)
            .withDescription(providerFor(it).renderDocComment(it))
            .appendFootnote(docPrinter.location)
        } ?: documentation
    }
    else if (location != null) {
      // For example, a symbol `count` whose type renders as `number` gets the highlighted name
      // followed by a colon, an entity-encoded space and `number`; without a rendered type only
      // the name remains.
      val qualifiedKind = symbol.qualifiedKind
      if (qualifiedKind == JS_SYMBOLS || qualifiedKind == JS_PROPERTIES) {
        StringBuilder().apply {
          append(JSTooltipWithHtmlHighlighter.highlightName(
            symbol.toJSImplicitElement(location), symbol.name, false))
          symbol.renderJsTypeForDocs(null)?.let {
            append(":&#32;").append(it)
          }
        }.toString().let {
          documentation.withDefinition(it)
        }
      }
      else documentation
    }
    else documentation
  }

  companion object {
    private val typeScriptDocumentationProvider = object : TypeScriptDocumentationProvider() {
      override fun createDocumentationBuilder(element: PsiElement, contextElement: PsiElement?): JSDocumentationBuilder =
        super.createDocumentationBuilder(element, contextElement)
    }
    private val javaScriptDocumentationProvider = JavaScriptDocumentationProvider()

    /**
     * TypeScript elements use the TypeScript provider and all others the JavaScript one; both are
     * single instances held by the companion.
     */
    internal fun providerFor(element: PsiElement) =
      if (DialectDetector.isTypeScript(element)) {
        typeScriptDocumentationProvider
      }
      else {
        javaScriptDocumentationProvider
      }

    /**
     * Finds the doc comment of source and the element it documents, falling back to the comment's
     * owner. When that element has a function initializer, as in `const f = function () {}`, the
     * function is rendered instead. Returns null when there is no comment, no documented element
     * or no rendered output.
     */
    internal fun JavaScriptDocumentationProvider.renderDocComment(source: PsiElement?): String? {
      if (source == null) return null
      (JSDocumentationUtils.findDocComment(source) as? JSDocComment)
        ?.let { docComment ->
          (JSDocumentationUtils.findAssociatedElement(docComment) ?: docComment.owner)
            ?.let { element0 ->
              val docRenderingElement = (element0 as? JSInitializerOwner)
                ?.initializer
                ?.let { it as? JSFunction }
                ?: element0

              val builder = JSDocDescriptionBuilder(docRenderingElement, docRenderingElement, this)
              JSDocumentationUtils.processDocumentationTextFromComment(docComment, docComment.node, builder)
              // The content div wrapper is stripped only when both its opening and closing tags
              // surround the text.
              return builder.renderedDescription?.removeSurrounding("<div class='content'>", "</div>")
            }
        }
      return null
    }
  }

  /**
   * Reuses the JSDoc symbol printer for the given element to produce its definition and its
   * location as separate strings.
   */
  class JSWebSymbolDeclarationDocPrinter(element: PsiElement, contextElement: PsiElement?)
    : JSDocSymbolInfoPrinter<JSDocSymbolInfoBuilder>(JSDocSymbolInfoBuilder(), element, contextElement, true) {
    /**
     * Rebuilt on each read: the provider's definition markup is trimmed and unwrapped, giving null
     * when nothing remains.
     */
    val definitionDoc: String?
      get() =
        StringBuilder().apply {
          appendDefinitionDoc(this, providerFor(myElement))
        }.toString().trim().removeSurrounding("<div class='definition'><pre>", "</pre></div>").trim().takeIf { it.isNotBlank() }
    /**
     * Null when appendLocation writes nothing; otherwise its output is wrapped in a sections
     * table.
     */
    val location: String?
      get() =
        StringBuilder().apply {
          appendLocation(this)
        }.toString().takeIf { it.isNotBlank() }
          ?.let { "<table class='sections'>$it</table>" }
  }

  /**
   * Documentation builder that exposes its rendered result; renderDocComment feeds it the doc
   * comment text.
   */
  private class JSDocDescriptionBuilder(element: PsiElement, originalElement: PsiElement?, provider: JSDocumentationProvider?)
    : JSDocumentationBuilder(element, originalElement, provider) {
    val renderedDescription: String?
      get() = renderedDoc

    /**
     * Each printer factory here returns a printer with an empty appendInnerSections, so the
     * method, symbol and simple info printers add no inner sections to renderedDescription.
     */
    override fun createMethodInfoPrinter(target: JSDocMethodInfoBuilder, function: JSFunctionItem, element: PsiElement, contextElement: PsiElement?): JSDocSimpleInfoPrinter<*> {
      return object: JSDocMethodInfoPrinter(target, function, element, contextElement) {
        override fun appendInnerSections(result: StringBuilder, provider: JSDocumentationProvider, hasDefinition: Boolean) {

        }
      }
    }

    override fun createSymbolInfoPrinter(target: JSDocSymbolInfoBuilder, element: PsiElement, contextElement: PsiElement?): JSDocSimpleInfoPrinter<*> {
      return object: JSDocSymbolInfoPrinter<JSDocSymbolInfoBuilder>(target, element, contextElement, true) {
        override fun appendInnerSections(result: StringBuilder, provider: JSDocumentationProvider, hasDefinition: Boolean) {

        }
      }
    }

    override fun createSimpleInfoPrinter(target: JSDocBuilderSimpleInfo, element: PsiElement, contextElement: PsiElement?): JSDocSimpleInfoPrinter<*> {
      return object: JSDocSimpleInfoPrinter<JSDocBuilderSimpleInfo>(target, element, contextElement, true) {
        override fun appendInnerSections(result: StringBuilder, provider: JSDocumentationProvider, hasDefinition: Boolean) {

        }
      }
    }
  }
}
