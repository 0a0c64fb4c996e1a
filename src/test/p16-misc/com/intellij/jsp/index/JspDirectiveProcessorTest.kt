/*
 * Tests JspDirectiveProcessor on raw text in both plain JSP and JSPX mode. scan() subclasses it
 * with a processDirective override that records each reported directive as KIND@offset followed by
 * its attributes, then runs processDirectives over the text. The tests check which constructs
 * count as directives, the offsets reported, and that markup outside the JSP namespace is ignored.
 */
package com.intellij.jsp.index

import com.intellij.psi.PsiManager
import com.intellij.psi.jsp.JspDirectiveKind
import com.intellij.psi.xml.XmlTag
import host.HostProject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class JspDirectiveProcessorTest {
  @TempDir
  lateinit var dir: Path

  private fun scan(text: String, jspx: Boolean): List<String> {
    val found = ArrayList<String>()
    object : JspDirectiveProcessor(PsiManager.getInstance(HostProject(dir)), jspx) {
      override fun processDirective(directive: XmlTag, kind: JspDirectiveKind, startOffset: Int) {
        // Attributes are joined as name=value separated by spaces, so an expected string also
        // fixes their order.
        found += "$kind@$startOffset " + directive.attributes.joinToString(" ") { "${it.name}=${it.value}" }
      }
    }.processDirectives(text)
    return found
  }

  @Test
  fun `JSP directives and jsp-directive-include tags are reported with kind and offset`() {
    val text = """
      |<%@ page import="java.util.List" %>
      |<html><%@ bogus x="1" %><a file="other.jsp"/>
      |<jsp:directive.include file="header.jspf"/><b file="late.jsp"/>
      |<%@taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%></html>
      """.trimMargin()
    // The unknown bogus directive and plain tags with a file attribute are not reported. The page
    // and taglib offsets are those of their <%@ opener, while the jsp:directive.include offset is
    // that of its file value, not of the tag.
    assertEquals(listOf("PAGE@0 import=java.util.List",
                        "INCLUDE@${text.indexOf("header.jspf")} file=header.jspf",
                        "TAGLIB@${text.indexOf("<%@taglib")} prefix=c uri=http://java.sun.com/jsp/jstl/core"),
                 scan(text, false))
  }

  @Test
  fun `JSPX directives are read from elements of the JSP namespace, at offset 0`() {
    val text = """
      |<jsp:root xmlns:jsp="http://java.sun.com/JSP/Page" xmlns:x="urn:x" version="2.0">
      |  <jsp:directive.page contentType="text/html"/>
      |  <x:directive.page a="b"/>
      |  <jsp:text>t</jsp:text>
      |  <jsp:directive.include file="a.jspx"/>
      |</jsp:root>
      """.trimMargin()
    // In JSPX mode every offset is 0. x:directive.page is skipped because x is bound to another
    // namespace, and jsp:text is not a directive.
    assertEquals(listOf("PAGE@0 contentType=text/html", "INCLUDE@0 file=a.jspx"), scan(text, true))
  }

  @Test
  fun `JSPX elements of other namespaces after a directive are no directives`() {
    val text = """
      |<jsp:root xmlns:jsp="http://java.sun.com/JSP/Page" xmlns:ui="urn:ui" version="2.0">
      |  <jsp:directive.page contentType="text/html"/>
      |  <ui:pager page="2" size="10"/>
      |</jsp:root>
      """.trimMargin()
    // ui:pager has a page attribute but belongs to another namespace, so only the real page
    // directive is reported.
    assertEquals(listOf("PAGE@0 contentType=text/html"), scan(text, true))
  }
}
