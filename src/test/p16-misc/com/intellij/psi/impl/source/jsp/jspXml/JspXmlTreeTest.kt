/*
 * Tests the JSPX tree classes on small trees built by hand rather than parsed. A jsp:root with one
 * xmlns:c attribute and a nested JSP tag is attached to a DummyHolder, so namespace lookups and
 * child-tag creation have a file and a PsiManager above them. Each test builds its own tree, and
 * every manager() call wraps the temp dir in a new HostProject. The tests cover four things:
 * namespace lookup from the root and from child tags, the text createChildTag produces, where
 * addInternal puts text, and how visitors see a JspXmlFile.
 */
package com.intellij.psi.impl.source.jsp.jspXml

import com.intellij.lang.jsp.NewJspLanguage
import com.intellij.psi.PsiManager
import com.intellij.psi.SingleRootFileViewProvider
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.impl.source.DummyHolder
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.impl.source.xml.XmlAttributeImpl
import com.intellij.psi.impl.source.xml.XmlTagImpl
import com.intellij.psi.jsp.BaseJspElementType
import com.intellij.psi.xml.XmlElementType
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTokenType
import com.intellij.testFramework.LightVirtualFile
import host.HostProject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class JspXmlTreeTest {
  @TempDir
  lateinit var dir: Path

  /**
   * The namespace the root reports for the "jsp" prefix, even though no xmlns attribute declares
   * it.
   */
  private val jsp = "http://java.sun.com/JSP/Page"

  private fun manager() = PsiManager.getInstance(HostProject(dir))

  /** jsp:root xmlns:c="urn:c" holding a tag that holds a tag, in a file of its own. */
  private fun root(): JspXmlRootTagImpl {
    val root = JspXmlRootTagImpl()
    root.rawAddChildren(XmlAttributeImpl().apply {
      rawAddChildren(LeafPsiElement(XmlTokenType.XML_NAME, "xmlns:c"))
      rawAddChildren(LeafPsiElement(XmlTokenType.XML_EQ, "="))
      rawAddChildren(LeafPsiElement(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN, "urn:c"))
    })
    val child = JspXmlTagBaseImpl(XmlElementType.XML_TAG)
    child.rawAddChildren(XmlTagImpl(XmlElementType.XML_TAG))
    root.rawAddChildren(child)
    // Hangs the root under a holder of the JSP language, so the tree has a containing file and a
    // manager.
    DummyHolder(manager(), null, NewJspLanguage.getInstance()).treeElement.rawAddChildren(root)
    return root
  }

  @Test
  fun `the root tag knows the jsp prefix and the declared ones, and its JSP tags ask it`() {
    val root = root()
    assertEquals(jsp, root.getNamespaceByPrefix("jsp"))
    assertEquals("urn:c", root.getNamespaceByPrefix("c"))
    // An unknown prefix gives an empty string, while an unknown namespace (below) gives null.
    assertEquals("", root.getNamespaceByPrefix("none"))
    assertEquals("c", root.getPrefixByNamespace("urn:c"))
    assertNull(root.getPrefixByNamespace("urn:none"))
    assertEquals(setOf(jsp, "urn:c"), root.knownNamespaces().toSet())
    val child = root.subTags.single() as JspXmlTagBaseImpl
    assertEquals("urn:c", child.getNamespaceByPrefix("c"))
    // A detached JSP tag has no root to ask, so it gets "". That is why the child above could
    // resolve "c" only through its root.
    assertEquals("", JspXmlTagBaseImpl(XmlElementType.XML_TAG).getNamespaceByPrefix("c"))
  }

  @Test
  fun `JSP child tags are made from JSP statement text, others as XML tags`() {
    val root = root()
    val directive = root.createChildTag("directive.page", jsp, null, false)
    assertTrue(directive is JspDirective)
    assertEquals("<%@ page %>", directive.text)
    assertEquals("<%= a + b %>", root.createChildTag("expression", jsp, "a + b", false).text)
    // With a null body, the scriptlet text still has two spaces between its markers.
    assertEquals("<%  %>", root.createChildTag("scriptlet", jsp, null, false).text)
    assertEquals("<c:p>x</c:p>", root.createChildTag("p", "urn:c", "x", false).text)
    // createChildTag only builds tags and does not attach them, so the root keeps its single
    // original child.
    assertEquals(1, root.subTags.size)
  }

  @Test
  fun `text added to a JSP tag goes before its trailing JSP element`() {
    val tag = JspXmlTagBaseImpl(XmlElementType.XML_TAG)
    tag.rawAddChildren(LeafPsiElement(XmlTokenType.XML_DATA_CHARACTERS, "a"))
    val scriptlet = BaseJspElementType.JSP_SCRIPTLET.parse("<% x(); %>") { it } as XmlTagImpl
    tag.rawAddChildren(scriptlet)
    // With no anchor, "b" lands after "a" but before the scriptlet, which stays the last child
    // node.
    tag.addInternal(LeafPsiElement(XmlTokenType.XML_DATA_CHARACTERS, "b"), null, null, null)
    assertEquals("ab<% x(); %>", tag.text)
    assertSame(scriptlet, tag.lastChildNode)
  }

  @Test
  fun `XML visitors see a JSPX file as an XML file`() {
    val file = JspXmlFile(SingleRootFileViewProvider(manager(), LightVirtualFile("a.jspx", "<jsp:root/>")))
    var visited: XmlFile? = null
    file.accept(object : XmlElementVisitor() {
      override fun visitXmlFile(file: XmlFile) {
        visited = file
      }
    })
    // Dispatch must reach visitXmlFile with the same file instance.
    assertSame(file, visited)
  }
}
