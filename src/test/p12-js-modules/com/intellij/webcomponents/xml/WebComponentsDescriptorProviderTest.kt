/*
 * Tests the Polymer support in the web-components XML providers. Files and tags are reflective
 * proxies that answer only a few methods. The Project behind them is real: it is opened on a
 * temporary folder, and a polymer.html file in that folder is what makes it a Polymer project. The
 * tests check which tag names get descriptors, which attributes those descriptors accept and in
 * what order, which files are excluded, and which tag names completion offers under a given
 * parent.
 */
package com.intellij.webcomponents.xml

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.lang.html.HTMLLanguage
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlTag
import com.intellij.webcomponents.descriptor.ElementTagDescriptor
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.lang.reflect.Proxy
import java.nio.file.Files
import java.nio.file.Path

class WebComponentsDescriptorProviderTest {
  /**
   * Answers only getProject, getLanguage and getText; every other PsiFile method returns null.
   */
  private fun file(project: Project, text: String, language: Language = HTMLLanguage.INSTANCE): PsiFile =
    Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PsiFile::class.java)) { _, method, _ ->
      when (method.name) {
        "getProject" -> project
        "getLanguage" -> language
        "getText" -> text
        else -> null
      }
    } as PsiFile

  /**
   * Forwards getProject to the file, so a tag and its file always share one project.
   */
  private fun tag(file: PsiFile, name: String, parent: XmlTag? = null): XmlTag =
    Proxy.newProxyInstance(javaClass.classLoader, arrayOf(XmlTag::class.java)) { _, method, _ ->
      when (method.name) {
        "getName" -> name
        "getContainingFile" -> file
        "getProject" -> file.project
        "getParentTag" -> parent
        else -> null
      }
    } as XmlTag

  /**
   * The marker file must exist before the launcher opens the project.
   */
  private fun project(folder: Path, polymer: Boolean): Project {
    if (polymer) Files.writeString(folder.resolve("polymer.html"), "<script></script>")
    return Launcher.run(arrayOf(folder.toString())) {}.project!!
  }

  @Test
  fun `polymer tags get descriptors with their attributes`(@TempDir folder: Path) {
    // The HTML5 doctype in the text is needed for any descriptor; see the last test.
    val page = file(project(folder, polymer = true), "<!DOCTYPE html><element name='x-a'></element>")
    val provider = WebComponentsDescriptorProvider()

    // element gets an ElementTagDescriptor that accepts extends but not select.
    val element = provider.getDescriptor(tag(page, "element"))
    assertInstanceOf(ElementTagDescriptor::class.java, element)
    assertNotNull(element!!.getAttributeDescriptor("extends", null))
    assertNull(element.getAttributeDescriptor("select", null))
    assertNotNull(provider.getDescriptor(tag(page, "dom-module"))!!.getAttributeDescriptor("id", null))
    assertNull(provider.getDescriptor(tag(page, "dom-module"))!!.getAttributeDescriptor("name", null))
    assertNotNull(provider.getDescriptor(tag(page, "content"))!!.getAttributeDescriptor("select", null))
    assertNull(provider.getDescriptor(tag(page, "shadow"))!!.getAttributeDescriptor("name", null))
    // template is not among the tags that get a descriptor.
    assertNull(provider.getDescriptor(tag(page, "template")))
  }

  @Test
  fun `polymer tag descriptors list the attributes they accept`(@TempDir folder: Path) {
    val page = file(project(folder, polymer = true), "<!DOCTYPE html><element name='x-a'></element>")
    val names = { name: String -> WebComponentsDescriptorProvider().getDescriptor(tag(page, name))!!.getAttributesDescriptors(null).map { it.name } }
    // The attribute list keeps a fixed order, and shadow accepts none.
    assertEquals(listOf("name", "extends", "constructor"), names("element"))
    assertEquals(listOf("id"), names("dom-module"))
    assertEquals(listOf("select"), names("content"))
    assertEquals(listOf<String>(), names("shadow"))
  }

  @Test
  fun `no descriptors outside HTML5 files of polymer projects`(@TempDir folder: Path) {
    val provider = WebComponentsDescriptorProvider()
    // Separate subfolders give the two projects their own folders, so only project a has
    // polymer.html.
    val polymerProject = project(folder.resolve("a").also { Files.createDirectories(it) }, polymer = true)
    // An HTML 4.01 doctype, a non-HTML language and a project without polymer.html each yield no
    // descriptor.
    assertNull(provider.getDescriptor(tag(file(polymerProject, "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01//EN\">"), "element")))
    assertNull(provider.getDescriptor(tag(file(polymerProject, "", Language.ANY), "element")))
    val plainProject = project(folder.resolve("b").also { Files.createDirectories(it) }, polymer = false)
    assertNull(provider.getDescriptor(tag(file(plainProject, "<html>"), "element")))
  }

  @Test
  fun `tag names offered depend on the parent tag`(@TempDir folder: Path) {
    val page = file(project(folder, polymer = true), "<html>")
    // Collects the lookup strings the tag-name provider adds for a tag named "x" under the given
    // parent.
    val names = { parent: XmlTag? ->
      mutableListOf<LookupElement>().also { WebComponentsTagNameProvider().addTagNameVariants(it, tag(page, "x", parent), "") }
        .map { it.lookupString }
    }
    assertEquals(listOf("element", "dom-module"), names(null))
    // shadow is offered only inside a template tag, after the two tags offered everywhere.
    assertEquals(listOf("element", "dom-module", "shadow"), names(tag(page, "template")))
  }
}
