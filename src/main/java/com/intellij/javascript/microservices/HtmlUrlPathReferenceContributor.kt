/*
 * Gives HTML attribute values URL path references that support HTTP schemes and can open in a
 * browser. The contributor registers the provider for `htmlUrlPathPattern`. For each
 * `XmlAttributeValue`, the provider builds a `UrlPathReferenceInjector` that reads the value as a
 * partially known string and produces full URL references from it.
 */
package com.intellij.javascript.microservices

import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.references.UrlPathReferenceInjector
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.util.PartiallyKnownString
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.util.ProcessingContext

class HtmlUrlPathReferenceContributor : PsiReferenceContributor() {
  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
    registrar.registerReferenceProvider(htmlUrlPathPattern,
                                        OpenInBrowserUrlPathReferenceProvider())
  }


  internal class OpenInBrowserUrlPathReferenceProvider : PsiReferenceProvider() {
    fun injector(): UrlPathReferenceInjector<XmlAttributeValue> {
      // The string is anchored to the value's text range inside the element, so reference offsets
      // follow the attribute text and leave out the quotes.
      return UrlPathReferenceInjector.forPartialStringFrom<XmlAttributeValue> {
        val valueTextRange = ElementManipulators.getValueTextRange(it)
        // Decode escapes in the attribute value when possible, otherwise use the raw value
        val value = (it as? PsiLanguageInjectionHost)?.createLiteralTextEscaper()?.let { x ->
            buildString { x.decode(valueTextRange, this) }
          } ?: it.value
        // Passing the element and range together maps parsed URL segments back to source
        // positions.
        PartiallyKnownString(value, it, valueTextRange)
      }.withSchemesSupport(UrlConstants.HTTP_SCHEMES)
    }

    override fun getReferencesByElement(element: PsiElement,
                                        context: ProcessingContext): Array<PsiReference> {
      // Any element that is not an attribute value gets no references. For an attribute value, the
      // browser navigation target is built from the undecoded `element.value`.
      return if (element !is XmlAttributeValue) PsiReference.EMPTY_ARRAY
      else injector().withNavigateToBrowser(element.value, element)
        .buildFullUrlReference(element, element)
    }
  }
}
