/*
 * Opens a one-line main.js that calls React.useState. It wraps a recording add-import executor in
 * JSReplaceReferenceExecutor, with a JSPlaceTail of that reference, and returns the file text
 * after the call together with the descriptors the inner executor received. The test runs it once
 * with the tail ["useState"] and once, in a fresh subfolder, with an empty tail.
 */
package com.intellij.lang.javascript.modules.imports

import com.intellij.lang.javascript.modules.JSPlaceTail
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.lang.reflect.Proxy
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText

/**
 * After the import is added, the qualified reference at the place is replaced by the imported name
 * (`React.useState` becomes `useState`); with no tail strings it stays.
 */
class JSReplaceReferenceExecutorTest {
  private fun replaced(folder: Path, strings: List<String>): Pair<String, List<JSImportDescriptor>> {
    folder.resolve("main.js").writeText("const s = React.useState(0);\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("main.js"))!!)!!
    val reference = PsiTreeUtil.findChildrenOfType(file, JSReferenceExpression::class.java).single { it.text == "React.useState" }
    val added = mutableListOf<JSImportDescriptor>()
    // It records each descriptor and edits nothing, so any change to main.js can only come from
    // the wrapping executor.
    val inner = object : JSAddImportExecutor {
      override fun createImportOrUpdateExisting(importCandidate: JSImportDescriptor) {
        added.add(importCandidate)
      }

      // An empty statement text is enough because this executor never writes an import.
      override fun getImportStatementText(descriptor: JSImportDescriptor): String = ""
    }
    // Every method of this proxy returns null, so the outcome does not depend on any descriptor
    // content.
    val descriptor = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(JSImportDescriptor::class.java)) { _, _, _ -> null } as JSImportDescriptor
    JSReplaceReferenceExecutor(inner, JSPlaceTail(reference, strings)).createImportOrUpdateExisting(descriptor)
    // The text is read from the PSI file after the call, so it shows the replacement made in
    // place.
    return file.text to added
  }

  @Test
  fun `the qualified reference becomes the imported name after the import, no tail strings leave it`(@TempDir folder: Path) {
    val (text, added) = replaced(folder, listOf("useState"))
    assertEquals("const s = useState(0);\n", text)
    // The wrapper hands the descriptor to the inner executor exactly once.
    assertEquals(1, added.size)
    // another folder: the first replacement's text stands in the edited file's document
    assertEquals("const s = React.useState(0);\n", replaced(folder.resolve("again").createDirectories(), emptyList()).first)
  }
}
