/*
 * Parses a TypeScript function from a project folder and fills a change-signature parameter table
 * model with rows built from a TypeScript method descriptor of that function. It then reads the
 * model back cell by cell.
 */
package com.intellij.lang.javascript.refactoring.changeSignature

import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSParameterTableModelTest {
  // The change-signature table of a TypeScript function shows each parameter's name and
  // written type (an array type too); a rest parameter's initializer cell is not editable.
  @Test
  fun `table rows carry the parameters of a parsed function`(@TempDir folder: Path) {
    val text = "function sum(first: number, ...rest: number[]): number {\n  return first;\n}\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("a.ts"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // The first JSFunction in the file, which is sum.
    val function = PsiTreeUtil.findChildOfType(PsiManager.getInstance(project).findFile(file), JSFunction::class.java)!!
    val model = JSParameterTableModel(function, "Default", "Initializer", true, false, false)
    // Rows come from the descriptor's parameters, each turned into a row item by the model itself,
    // before any cell is read.
    model.setItems(TypeScriptMethodDescriptor(function, false).parameters.map { model.createRowItem(it) })

    // Columns 0 and 1 are read for each row. A cell holding a PSI element is compared by its text,
    // any other value as it is.
    val cells = (0 until model.rowCount).map { row -> (0..1).map { (model.getValueAt(row, it) as? PsiElement)?.text ?: model.getValueAt(row, it) } }
    assertEquals(listOf(listOf("first", "number"), listOf("rest", "number[]")), cells)
    assertEquals(listOf(true, false), (0 until model.rowCount).map { model.isCellEditable(it, 2) })
  }
}
