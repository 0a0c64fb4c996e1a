/*
 * Builds XML PSI trees by hand under a DummyHolder and finds the one registered
 * XulLanguageInjector among the multi-host injectors. Every element whose class is in the
 * injector's elementsToInjectIn list is passed to the injector. A registrar records each place the
 * injector adds as language, prefix, injected text and suffix. The private Value and Text classes
 * are injection hosts whose text is exactly the string given, so each recorded range reads
 * straight back as the test's own strings. The records come out in tree-walk order and are
 * compared as one list.
 */
package com.intellij.lang.javascript.frameworks.mozilla

import com.intellij.lang.Language
import com.intellij.lang.css.CSSLanguage
import com.intellij.lang.injection.MultiHostInjector
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.lang.xml.XMLLanguage
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.TextRange
import com.intellij.psi.LiteralTextEscaper
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.DummyHolder
import com.intellij.psi.impl.source.tree.CompositePsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.impl.source.xml.XmlAttributeImpl
import com.intellij.psi.impl.source.xml.XmlTagImpl
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlElementType
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlTagChild
import com.intellij.psi.xml.XmlText
import com.intellij.psi.xml.XmlTokenType
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/**
 * The registered injector puts JavaScript into a XUL tag's event-handler attributes and CSS into its style, and wraps the
 * text of XBL's method body, getter, field and handler tags in the declaration they stand for; tags outside the XUL and XBL
 * namespaces, other attributes and other tags get nothing.
 */
class XulLanguageInjectorTest {
  /**
   * An attribute value that is also an injection host. Its text is the given string between two
   * quote tokens, so getValue drops the first and last character: the text "go()" in quotes gives
   * the value go().
   */
  private class Value(text: String) : CompositePsiElement(XmlElementType.XML_ATTRIBUTE_VALUE), XmlAttributeValue, PsiLanguageInjectionHost {
    init {
      listOf("\"", text, "\"").forEach { rawAddChildren(LeafPsiElement(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN, it)) }
    }

    override fun getValue() = text.substring(1, text.length - 1)
    override fun isValidHost() = true
    /**
     * updateText returns the host unchanged, so nothing written through an injection alters the
     * tree.
     */
    override fun updateText(text: String) = this
    override fun createLiteralTextEscaper(): LiteralTextEscaper<out PsiLanguageInjectionHost> = LiteralTextEscaper.createSimple(this)
  }

  /**
   * An XML text host holding one data-characters leaf. It reports no siblings in its tag, and
   * getParentTag is the parent only when that parent is a tag.
   */
  private class Text(text: String) : CompositePsiElement(XmlElementType.XML_TEXT), XmlText, PsiLanguageInjectionHost {
    init {
      rawAddChildren(LeafPsiElement(XmlTokenType.XML_DATA_CHARACTERS, text))
    }

    override fun getParentTag() = parent as? XmlTag
    override fun getNextSiblingInTag(): XmlTagChild? = null
    override fun getPrevSiblingInTag(): XmlTagChild? = null
    override fun isValidHost() = true
    override fun updateText(text: String) = this
    override fun createLiteralTextEscaper(): LiteralTextEscaper<out PsiLanguageInjectionHost> = LiteralTextEscaper.createSimple(this)
  }

  /**
   * Adds the name leaf and then the children in the order given, so the tree has exactly the shape
   * the test lists.
   */
  private fun tag(name: String, vararg children: TreeElement) = XmlTagImpl(XmlElementType.XML_TAG).apply {
    rawAddChildren(LeafPsiElement(XmlTokenType.XML_NAME, name))
    children.forEach { rawAddChildren(it) }
  }

  /**
   * Builds the name, the equals sign and the value. Only when host is true is the value a Value
   * host; otherwise it is a bare value token, which is no injection host.
   */
  private fun attribute(name: String, value: String, host: Boolean = false) = XmlAttributeImpl().apply {
    rawAddChildren(LeafPsiElement(XmlTokenType.XML_NAME, name))
    rawAddChildren(LeafPsiElement(XmlTokenType.XML_EQ, "="))
    rawAddChildren(if (host) Value(value) else LeafPsiElement(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN, value))
  }

  /**
   * Pre-order walk: the element first, then each child's subtree in turn, which puts the recorded
   * injections in document order.
   */
  private fun walk(element: PsiElement): List<PsiElement> = listOf(element) + element.children.flatMap { walk(it) }

  @Test
  fun `XUL attributes and XBL tags get JavaScript wrapped as their declarations`(@TempDir root: Path) {
    // Opens a project in the temporary folder; the holder below needs its PsiManager.
    val project = Launcher.run(arrayOf(root.toString())) {}.project!!
    // the CSS plug-in's language, loaded before any style attribute is met as the host loads it at start
    assertEquals("CSS", CSSLanguage.INSTANCE.id)
    // single() fails the test unless exactly one registered injector is a XulLanguageInjector.
    val injector = ExtensionPointName<MultiHostInjector>("com.intellij.multiHostInjector").extensionList
      .filterIsInstance<XulLanguageInjector>().single()
    // Per the expected list, oncommand gets JavaScript, style gets CSS and label gets nothing,
    // although all three are hosts.
    val xul = tag("window", attribute("xmlns", "http://www.mozilla.org/keymaster/gatekeeper/there.is.only.xul"),
                  attribute("oncommand", "go()", true), attribute("style", "color: red", true), attribute("label", "x", true))
    // The parameter tags supply the "a, b" argument list of the body's function, while description
    // is a tag that gets no injection.
    val xbl = tag("binding", attribute("xmlns", "http://www.mozilla.org/xbl"),
                  tag("method", attribute("name", "m"), tag("parameter", attribute("name", "a")), tag("parameter", attribute("name", "b")),
                      tag("body", Text("return a;"))),
                  tag("property", attribute("name", "p"), tag("getter", Text("return 1;"))),
                  tag("field", attribute("name", "f"), Text("1")),
                  tag("handler", attribute("event", "click"), Text("x()")),
                  tag("description", Text("plain")))
    // The onclick host sits outside both namespaces, so an event-like attribute name alone brings
    // no injection.
    val html = tag("div", attribute("onclick", "no()", true), Text("no"))
    // The holder roots all three tags in one XML tree tied to the project's PsiManager.
    val holder = DummyHolder(PsiManager.getInstance(project), null, XMLLanguage.INSTANCE)
    listOf(xul, xbl, html).forEach { holder.treeElement.rawAddChildren(it) }

    val injected = mutableListOf<String>()
    // Keeps the language from startInjecting and records each addPlace as "id: prefix|text in
    // range|suffix". A null prefix or suffix prints as null, as in the oncommand entry.
    val registrar = object : MultiHostRegistrar {
      lateinit var language: Language
      override fun startInjecting(language: Language) = apply { this.language = language }
      override fun addPlace(prefix: String?, suffix: String?, host: PsiLanguageInjectionHost, rangeInsideHost: TextRange) = apply {
        injected += "${language.id}: $prefix|${rangeInsideHost.substring(host.text)}|$suffix"
      }
      override fun doneInjecting() {}
    }
    // Only elements of a class the injector asks for are offered, and each call may add any number
    // of places.
    walk(holder).filter { element -> injector.elementsToInjectIn().any { it.isInstance(element) } }
      .forEach { injector.getLanguagesToInject(registrar, it) }

    // The order follows the walk: XUL attributes first, then XBL tags. The body is wrapped as a
    // function named by the method and its parameter names, and the getter as "function get p()".
    // The field gets "var f = " with an empty suffix, and the handler gets a function named after
    // its event. Description and the div add nothing.
    assertEquals(listOf("JavaScript: null|go()|null", "CSS: inline.style {|color: red|}",
                        "JavaScript: function m(a, b) {|return a;|}", "JavaScript: function get p() {|return 1;|}",
                        "JavaScript: var f = |1|", "JavaScript: function click() {|x()|}"), injected)
  }
}
