package com.intellij.lang.javascript.library

import com.intellij.lang.javascript.frameworks.modules.JSRemoteModuleReference
import com.intellij.lang.xml.XMLLanguage
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.DummyHolder
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry
import com.intellij.psi.impl.source.tree.CompositePsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.impl.source.xml.XmlAttributeImpl
import com.intellij.psi.impl.source.xml.XmlTagImpl
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlElementType
import com.intellij.psi.xml.XmlTokenType
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * Through the registered contributor, a script src or link href naming a library URL refers to the library's downloaded
 * copy (nothing before the download), a module script's src to the remote module; other attributes and local paths get nothing.
 */
class JSXmlLibraryReferenceContributorTest {
  private class Value(text: String) : CompositePsiElement(XmlElementType.XML_ATTRIBUTE_VALUE), XmlAttributeValue {
    init {
      listOf("\"", text, "\"").forEach { rawAddChildren(LeafPsiElement(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN, it)) }
    }

    override fun getValue() = text.substring(1, text.length - 1)
  }

  private lateinit var holder: DummyHolder

  private fun attributeValue(tagName: String, name: String, value: String, type: String? = null): Value {
    val result = Value(value)
    holder.treeElement.rawAddChildren(XmlTagImpl(XmlElementType.XML_TAG).apply {
      rawAddChildren(LeafPsiElement(XmlTokenType.XML_NAME, tagName))
      if (type != null) rawAddChildren(attribute("type", LeafPsiElement(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN, type)))
      rawAddChildren(attribute(name, result))
    })
    return result
  }

  private fun attribute(name: String, value: com.intellij.psi.impl.source.tree.TreeElement) = XmlAttributeImpl().apply {
    rawAddChildren(LeafPsiElement(XmlTokenType.XML_NAME, name))
    rawAddChildren(LeafPsiElement(XmlTokenType.XML_EQ, "="))
    rawAddChildren(value)
  }

  @Test
  fun `library URLs refer to their downloaded copy, module scripts to the remote module`(@TempDir folder: Path) {
    System.setProperty("idea.config.path", folder.resolve("config").toString())
    try {
      val project = Launcher.run(arrayOf(folder.resolve("project").also { Files.createDirectories(it) }.toString())) {}.project!!
      holder = DummyHolder(PsiManager.getInstance(project), null, XMLLanguage.INSTANCE)
      // the references this contributor gives (other contributors give local paths theirs)
      fun ours(value: Value) = ReferenceProvidersRegistry.getReferencesFromProviders(value).filter {
        it is JSRemoteModuleReference || it.javaClass.name.startsWith(JSLibReferenceResolver::class.java.name)
      }
      fun references(value: Value) = ours(value).map {
        (if (it is JSRemoteModuleReference) "remote " else "library ") + it.rangeInElement.substring(value.text) + " soft=" + it.isSoft
      }

      val script = attributeValue("script", "src", "https://code.example.com/jquery.min.js")
      assertEquals(listOf("library https://code.example.com/jquery.min.js soft=true"), references(script))
      assertEquals(null, ours(script).single().resolve())
      // the download saves the development version under a flattened name; then the URL resolves to it
      val libs = Files.createDirectories(folder.resolve("config/javascript/extLibs"))
      Files.writeString(libs.resolve("http_code.example.com_jquery.js"), "var jQuery;")
      assertEquals("http_code.example.com_jquery.js",
                   (ours(script).single().resolve() as PsiFile).name)

      assertEquals(listOf("library https://cdn.example.com/base.css soft=true"),
                   references(attributeValue("link", "href", "https://cdn.example.com/base.css")))
      // a module script's library URL is a remote module, no library
      assertEquals(listOf("remote https://esm.example.com/react.js soft=true"),
                   references(attributeValue("script", "src", "https://esm.example.com/react.js", type = "module")))
      // not a library file, not an http URL, not a link's href, a module script's local path
      assertEquals(emptyList<String>(), references(attributeValue("script", "src", "https://example.com/page")))
      assertEquals(emptyList<String>(), references(attributeValue("script", "src", "lib/jquery.js")))
      assertEquals(emptyList<String>(), references(attributeValue("a", "href", "https://example.com/app.js")))
      assertEquals(emptyList<String>(), references(attributeValue("script", "src", "./app.js", type = "module")))
    }
    finally {
      System.clearProperty("idea.config.path")
    }
  }
}
