/*
 * Adds URL-path references to the value of an HTML a href or form action attribute.
 * createReferences keeps only elements that match htmlUrlPathPattern. It drops web URLs and values
 * without a slash or whose last segment has an extension. It then runs the value through a
 * UrlPathReferenceInjector built from the decoded attribute text. It always returns false and
 * getPathReference yields null, so the only thing it contributes is the references it appends.
 */
package com.intellij.javascript.microservices

import com.intellij.microservices.url.references.UrlPathReferenceInjector
import com.intellij.openapi.paths.GlobalPathReferenceProvider
import com.intellij.openapi.paths.PathReference
import com.intellij.openapi.paths.PathReferenceProviderBase
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PartiallyKnownString
import com.intellij.psi.xml.XmlAttributeValue

internal class HtmlUrlPathReferenceAsFileReferenceProvider : PathReferenceProviderBase() {
  /**
   * Being a getter, it builds a new injector on every access. Its partial string is the decoded
   * value when the element is a PsiLanguageInjectionHost, otherwise the raw value, paired with the
   * element's value text range.
   */
  private val injector: UrlPathReferenceInjector<XmlAttributeValue>
    get() = UrlPathReferenceInjector.forPartialStringFrom { psi: XmlAttributeValue ->
      val valueTextRange = ElementManipulators.getValueTextRange(psi)
      val psiAsLang = psi as? PsiLanguageInjectionHost
      val value = (psiAsLang?.createLiteralTextEscaper()?.let { StringBuilder().apply { it.decode(valueTextRange, this) }.toString() }
                   ?: psi.value)
      PartiallyKnownString(value, psi, valueTextRange)
    }


  override fun createReferences(psiElement: PsiElement, offset: Int, text: String?, references: MutableList<in PsiReference>, soft: Boolean): Boolean {
    if (psiElement is XmlAttributeValue && htmlUrlPathPattern.accepts(psiElement)) {
      @Suppress("DEPRECATION")
      if (GlobalPathReferenceProvider.isWebReferenceUrl(text)) {
        return false
      }
      val urlText = psiElement.value
      // Example: "/api/users" has its last slash at 4 and no dot, so it passes; "/img/logo.png"
      // has a dot at 9 after the slash at 4, so it is rejected.
      val slash = urlText.lastIndexOf("/")
      // A value with no slash at all, such as "users", gets no references.
      if (slash == -1) { return false }
      // a last segment with an extension is treated as a file name, not a URL path
      if (slash < urlText.lastIndexOf(".")) { return false }
      // The references built for this element are added to the caller's list; the return value
      // stays false either way.
      injector.withNavigateToBrowser(urlText, psiElement).buildReferences(psiElement).forPsiElement(psiElement).let(references::addAll)
      return false
    }
    return false
  }

  override fun getPathReference(path: String, element: PsiElement): PathReference? {
    return null
  }
}
