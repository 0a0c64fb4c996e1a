/*
 * Checks the JS test structure-view extension that is registered for the structure view.
 * getChildren turns a test file into suite nodes and a suite's call into its test nodes, and
 * filterChildren drops the file's own nodes that lie inside a test node. The single test builds a
 * one-suite file, walks both levels, then filters a mixed list.
 */
package com.intellij.javascript.testing

import com.intellij.icons.AllIcons
import com.intellij.ide.structureView.StructureViewExtension
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.structureView.JSStructureViewElement
import com.intellij.lang.javascript.structureView.SimpleItemPresentation
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSTestStructureExtensionTest {
  @Test
  fun `a test file's suites and tests are its structure-view nodes`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("math.test.js"), """
      describe("math", () => {
        it("adds", () => {});
      });
      """.trimIndent())
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath("$dir/math.test.js")!!)!!
    // The extension point is looked up by name, and single() fails the test unless exactly one
    // registered extension is a JSTestStructureExtension.
    val extension = ExtensionPointName.create<StructureViewExtension>("com.intellij.lang.structureViewExtension")
      .extensionList.filterIsInstance<JSTestStructureExtension>().single()

    val suites = extension.getChildren(file)!!
    assertEquals(listOf("math"), suites.map { it.presentation.presentableText })
    assertEquals(AllIcons.Nodes.TestGroup, suites[0].presentation.getIcon(false))
    // under the suite's call: its tests
    val tests = extension.getChildren(suites[0].value as JSCallExpression)!!
    assertEquals(listOf("adds"), tests.map { it.presentation.presentableText })

    // the file's own nodes inside a test node give way to it
    val inner = PsiTreeUtil.findChildrenOfType(file, JSCallExpression::class.java).first { it.text.startsWith("it(") }
    val current = mutableListOf<StructureViewTreeElement>(suites[0], JSStructureViewElement(inner, SimpleItemPresentation("it", null, null)))
    // filterChildren changes current in place; the extension's nodes go in as the second argument,
    // and the plain node for the call inside the suite is removed.
    extension.filterChildren(current, suites.toList())
    assertEquals(listOf(suites[0]), current)
  }
}
