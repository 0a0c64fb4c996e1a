/*
 * Defines the patterns that pick href values two levels below an a tag and action values two
 * levels below a form tag; htmlUrlPathPattern accepts either one. It also defines an injector
 * extension: when the URL is a web URL inside an a href, navigation opens it in the browser;
 * otherwise the injector is returned unchanged.
 */
@file:JvmName("HtmlUrlPathReferenceAsFileReferenceProviderKt")

package com.intellij.javascript.microservices

import com.intellij.ide.BrowserUtil
import com.intellij.microservices.url.references.UrlPathReferenceInjector
import com.intellij.openapi.paths.GlobalPathReferenceProvider
import com.intellij.patterns.XmlAttributeValuePattern
import com.intellij.patterns.XmlPatterns.xmlAttributeValue
import com.intellij.patterns.XmlPatterns.xmlTag
import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlAttributeValue

internal val aHrefPattern = xmlAttributeValue().withLocalName("href").withSuperParent(2, xmlTag().withLocalName("a"))
internal val htmlUrlPathPattern: XmlAttributeValuePattern = xmlAttributeValue().andOr(aHrefPattern, xmlAttributeValue().withLocalName("action").withSuperParent(2, xmlTag().withLocalName("form")))

fun UrlPathReferenceInjector<XmlAttributeValue>.withNavigateToBrowser(urlText: String, psiElement: PsiElement): UrlPathReferenceInjector<XmlAttributeValue> = when {
  @Suppress("DEPRECATION") GlobalPathReferenceProvider.isWebReferenceUrl(urlText) && aHrefPattern.accepts(psiElement) -> this.withCustomNavigationHandler { BrowserUtil.browse(urlText) }
  else -> this
}
