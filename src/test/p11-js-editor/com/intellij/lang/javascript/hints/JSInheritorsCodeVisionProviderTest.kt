package com.intellij.lang.javascript.hints

import com.intellij.codeInsight.hints.codeVision.CodeVisionProviderBase
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import host.PlainEditor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSInheritorsCodeVisionProviderTest {
  // Job 11: the registered inheritors lens counts a class's subclasses at any depth and the overrides of a method; a class
  // or method nothing inherits from or overrides gets no lens.
  @Test
  fun `the inheritors lens counts subclasses and overrides`(@TempDir folder: Path) {
    val text = "class Shape { area() { return 0; } }\nclass Square extends Shape { area() { return 1; } }\nclass Cube extends Square {}\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("a.ts"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    val editor = PlainEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)
    val provider = ExtensionPointName<CodeVisionProviderBase>("com.intellij.codeInsight.daemonBoundCodeVisionProvider").extensionList
      .single { it.id == "js.inheritors" }

    assertEquals(listOf("Shape" to "2 inheritors", "area" to "1 override", "Square" to "1 inheritor"),
                 provider.computeForEditor(editor, psiFile).map { Regex("(?:class )?(\\w+)").find(it.first.substring(psiFile.text))!!.groupValues[1] to it.second })
  }
}
