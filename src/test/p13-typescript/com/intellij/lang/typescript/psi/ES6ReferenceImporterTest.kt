package com.intellij.lang.typescript.psi

import com.intellij.codeInsight.daemon.ReferenceImporter
import com.intellij.ide.util.PropertiesComponent
import com.intellij.lang.javascript.settings.JSApplicationSettings
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import host.PlainEditor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class ES6ReferenceImporterTest {
  // The registered importer adds unambiguous imports on the fly in TypeScript only where the TypeScript setting
  // asks for it, and in JavaScript only where the JavaScript setting does and the file is an ES6 module; the import of an
  // unresolved name goes on to the import handlers behind the licence check, which refuses; a resolved name gets none.
  @Test
  fun `imports on the fly follow the settings and the file's kind`(@TempDir folder: Path) {
    val names = listOf("a.ts" to "const width = 2;\nwidth;\narea(2);\n", "b.js" to "area(2);\n", "c.js" to "export const x = 1;\narea(2);\n")
    val files = names.map { (name, text) -> LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve(name), text))!! }
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val importer = ExtensionPointName<ReferenceImporter>("com.intellij.referenceImporter").extensionList
      .filterIsInstance<ES6ReferenceImporter>().single()
    val psiFiles = files.map { PsiManager.getInstance(project).findFile(it)!! }
    fun enabled() = psiFiles.map { importer.isAddUnambiguousImportsOnTheFlyEnabled(it) }

    assertEquals(listOf(false, false, false), enabled())
    JSApplicationSettings.getInstance().setTSAddUnambiguousImportsOnTheFly(project, true)
    PropertiesComponent.getInstance(project).setValue("javascript.auto.import.unambiguous.on.the.fly", true)
    try {
      assertEquals(listOf(true, false, true), enabled())
      val editor = PlainEditor(FileDocumentManager.getInstance().getDocument(files[0])!!, project, files[0], false)
      val text = editor.document.text
      assertNull(importer.computeAutoImportAtOffset(editor, psiFiles[0], text.indexOf("width;"), false))
      assertThrows<Throwable> { importer.computeAutoImportAtOffset(editor, psiFiles[0], text.indexOf("area"), false) }
    }
    finally {
      JSApplicationSettings.getInstance().setTSAddUnambiguousImportsOnTheFly(project, false)
      PropertiesComponent.getInstance(project).setValue("javascript.auto.import.unambiguous.on.the.fly", false)
    }
  }
}
