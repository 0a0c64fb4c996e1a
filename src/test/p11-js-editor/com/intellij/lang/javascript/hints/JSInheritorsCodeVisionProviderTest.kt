package com.intellij.lang.javascript.hints

import com.intellij.codeInsight.hints.codeVision.CodeVisionProviderBase
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.ui.popup.AbstractPopup
import host.Launcher
import host.PlainEditor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.event.MouseEvent
import java.nio.file.Files
import java.nio.file.Path

class JSInheritorsCodeVisionProviderTest {
  // The registered inheritors lens counts a class's subclasses at any depth and the overrides of a method; a class
  // or method nothing inherits from or overrides gets no lens.
  @Test
  fun `the inheritors lens counts subclasses and overrides`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("a.ts"), "class Shape { area() { return 0; } }\nclass Square extends Shape { area() { return 1; } }\nclass Cube extends Square {}\n")
    assertEquals(listOf("Shape" to "2 inheritors", "area" to "1 override", "Square" to "1 inheritor"), lenses(folder, "a.ts"))
  }

  // The lens also counts the classes that extend the class through an import alias or a default import of its module.
  @Test
  fun `the inheritors lens counts subclasses through an import alias and a default import`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("prism.js"), "export class Prism {}\nexport default Prism;\n")
    Files.writeString(folder.resolve("lens.js"), "import {Prism as Pr} from './prism.js';\nclass Lens extends Pr {}\n")
    Files.writeString(folder.resolve("beam.js"), "import Light from './prism.js';\nclass Beam extends Light {}\n")
    assertEquals(listOf("Prism" to "2 inheritors"), lenses(folder, "prism.js"))
  }

  // A click on a class's lens offers its subclasses under the subclass title.
  @Test
  fun `a click on a class's lens offers its subclasses`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("a.ts"), "class Shape {}\nclass Square extends Shape {}\nclass Circle extends Shape {}\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("a.ts"))!!
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    val editor = PlainEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)
    val shape = PsiTreeUtil.findChildrenOfType(psiFile, JSClass::class.java).first { it.name == "Shape" }
    JSInheritorsCodeVisionProvider().handleClick(editor, shape, MouseEvent(editor.contentComponent, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false))
    val popup = JBPopupFactory.getInstance().getChildPopups(editor.contentComponent).single() as AbstractPopup
    popup.cancel()
    assertEquals("Choose Subclass of Shape (2 found)", popup.caption)
  }

  /** The registered inheritors lens's texts in the file of the folder opened as a project, each with the name it stands over. */
  private fun lenses(folder: Path, name: String): List<Pair<String, String>> {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    val editor = PlainEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)
    val provider = ExtensionPointName<CodeVisionProviderBase>("com.intellij.codeInsight.daemonBoundCodeVisionProvider").extensionList
      .single { it.id == "js.inheritors" }
    return provider.computeForEditor(editor, psiFile).map { Regex("(?:export )?(?:class )?(\\w+)").find(it.first.substring(psiFile.text))!!.groupValues[1] to it.second }
  }
}
