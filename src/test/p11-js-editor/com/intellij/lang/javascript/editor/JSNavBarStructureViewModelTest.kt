package com.intellij.lang.javascript.editor

import com.intellij.ide.navigationToolbar.StructureAwareNavBarModelExtension
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import host.Launcher
import host.PlainEditor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSNavBarStructureViewModelTest {
  // The registered navigation-bar extension takes the caret's entry and its parents from the file's structure view: a caret
  // on a method's local variable gives the method (locals are no structure nodes), then its class, then the file (which gets no text
  // from the extension); a caret on a top-level variable gives the variable under the file. In a JavaScript file a function nested in
  // a function is a node of its own.
  @Test
  fun `the navigation bar path of a caret in a method is class and method`(@TempDir folder: Path) {
    val text = "const limit = 3;\nclass Shape {\n  area() {\n    const side = 2;\n    return side * side;\n  }\n}\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("a.ts"), text))!!
    val jsText = "function outer() {\n  var count = 0;\n  function inner() { count++; }\n}\n"
    val jsFile = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("b.js"), jsText))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val extension = ExtensionPointName<StructureAwareNavBarModelExtension>("com.intellij.navbar").extensionList
      .filterIsInstance<JSNavBarStructureViewModel>().single()
    fun path(virtualFile: VirtualFile, offset: Int): List<String?> {
      val psiFile = PsiManager.getInstance(project).findFile(virtualFile)!!
      val editor = PlainEditor(FileDocumentManager.getInstance().getDocument(virtualFile)!!, project, virtualFile, false)
      editor.caretModel.moveToOffset(offset)
      val dataContext = DataContext { id -> mapOf(CommonDataKeys.PSI_FILE.name to psiFile, CommonDataKeys.EDITOR.name to editor)[id] }
      val elements = generateSequence(extension.getLeafElement(dataContext)) { extension.getParent(it) }.toList()
      assertEquals(psiFile, elements.last())
      return elements.map { extension.getPresentableText(it) }
    }

    assertEquals(listOf("area", "Shape", null), path(file, text.indexOf("side = 2")))
    assertEquals(listOf("limit", null), path(file, text.indexOf("limit")))
    assertEquals(listOf("inner", "outer", null), path(jsFile, jsText.indexOf("count++")))
    assertEquals(listOf("outer", null), path(jsFile, jsText.indexOf("count = 0")))
  }
}
