/*
 * Writes three JSX files that differ only in where a "use client" string stands and opens them in
 * a project. For each file's single tag, it asks the registered strategy, picked by its simple
 * class name, whether it applies and which style it gives. The registry key is switched on only
 * around the second check and reset in finally, so it stays off afterwards.
 */
package com.intellij.lang.javascript.frameworks.react

import com.intellij.lang.javascript.highlighting.JSHighlighter
import com.intellij.openapi.editor.XmlCustomTagHighlightingStrategy
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlTag
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText

/**
 * JSX tags of client components ("use client") get their own style from the registered custom-tag highlighting strategy.
 */
class ReactClientComponentHighlightingStrategyTest {
  @Test
  fun `tags in a use-client file are client components while the registry key is on`(@TempDir folder: Path) {
    // The directive is the first statement.
    folder.resolve("client.jsx").writeText("\"use client\";\nfunction Button() {}\nconst a = <Button/>;\n")
    // The directive appears only inside a comment.
    folder.resolve("server.jsx").writeText("// \"use client\" only in a comment\nfunction Card() {}\nconst b = <Card/>;\n")
    // The directive follows another statement.
    folder.resolve("late.jsx").writeText("function Late() {}\n\"use client\";\nconst c = <Late/>;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val strategy = ExtensionPointName<XmlCustomTagHighlightingStrategy>("com.intellij.xml.customTagHighlightingStrategy").extensionList
      .single { it.javaClass.simpleName == "ReactClientComponentHighlightingStrategy" }
    // Re-reads all three files in order and pairs isAvailable with highlightCustomTag for each
    // tag, where null means no style is given.
    fun highlights() = listOf("client.jsx", "server.jsx", "late.jsx").map { name ->
      val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve(name).toString())!!
      val file = PsiManager.getInstance(project).findFile(virtualFile)!!
      // single() fails if a file has more or fewer than one tag.
      val tag = PsiTreeUtil.findChildrenOfType(file, XmlTag::class.java).single()
      strategy.isAvailable(file, tag) to strategy.highlightCustomTag(file, tag)
    }
    // With the key at its default, the strategy is available for every tag but styles none of
    // them.
    assertEquals(List(3) { true to null }, highlights())
    val key = Registry.get("javascript.enable.react.client.component.highlighting")
    key.setValue(true)
    try {
      // a directive only counts at the start of the file
      assertEquals(listOf(true to JSHighlighter.JSX_CLIENT_COMPONENT, true to null, true to null), highlights())
    }
    finally {
      key.setValue(false)
    }
  }
}
