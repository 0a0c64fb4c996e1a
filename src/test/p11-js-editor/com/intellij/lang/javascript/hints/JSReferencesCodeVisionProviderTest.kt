/*
 * Checks the usage-count lens for JavaScript declarations and its upper limit. The provider is
 * picked from the daemon-bound code-vision providers by its id and computed over the whole file.
 * Each resulting range is mapped back to the declared name by a regular expression over the file
 * text. A registry value caps the count, and the test sets it back afterwards.
 */
package com.intellij.lang.javascript.hints

import com.intellij.codeInsight.hints.codeVision.CodeVisionProviderBase
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import host.PlainEditor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSReferencesCodeVisionProviderTest {
  // The registered usages lens counts the references to each declaration of a file; a count that reaches the
  // registry's limit is shown with a '+'.
  @Test
  fun `the usages lens counts references up to the limit`(@TempDir folder: Path) {
    val file = LocalFileSystem.getInstance().findFileByNioFile(
      Files.writeString(folder.resolve("a.js"), "function used() {}\nused();\nused();\nfunction unused() {}\nvar x = 1;\n"))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    val editor = PlainEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)
    val provider = ExtensionPointName<CodeVisionProviderBase>("com.intellij.codeInsight.daemonBoundCodeVisionProvider").extensionList
      .single { it.id == "js.references" }

    // Two calls of used give "2 usages", and a function or variable with none gives "no usages";
    // the optional "function " prefix in the pattern lets the name be read from either kind of
    // range.
    assertEquals(listOf("used" to "2 usages", "unused" to "no usages", "x" to "no usages"),
                 provider.computeForEditor(editor, psiFile).map { Regex("(?:function )?(\\w+)").find(it.first.substring(psiFile.text))!!.groupValues[1] to it.second })
    val limit = Registry.get("js.code.vision.reference.limit")
    try {
      // With the limit at 2, counting stops at the two references of used, so its text becomes "2
      // usages+".
      limit.setValue(2)
      assertEquals("2 usages+", provider.computeForEditor(editor, psiFile).first().second)
    }
    finally {
      // Set back in finally, so a failed assertion cannot leave the lowered limit in the registry.
      limit.setValue(100)
    }
  }
}
