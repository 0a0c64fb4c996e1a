package com.intellij.lang.javascript.refactoring.introduceVariable

import com.intellij.lang.LanguageExtension
import com.intellij.lang.javascript.dialects.JSLanguageLevel
import com.intellij.lang.javascript.settings.JSRootConfiguration
import com.intellij.lang.refactoring.RefactoringSupportProvider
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

class JSIntroduceVariableHandlerTest {
  /**
   * Opens the text (a file [name] in a new folder opened as a project), selects [selected] (its first place), runs Introduce Variable
   * as the host's action finds it for the file's language, with [lastType] as the keyword last chosen and the project's language
   * [level]; returns the file's text.
   */
  private fun introduce(folder: Path, text: String, selected: String, name: String = "a.ts",
                        lastType: Settings.IntroducedVarType? = null, level: JSLanguageLevel? = null): String {
    val vFile = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(Files.createTempDirectory(folder, "p").resolve(name), text))!!
    val project = Launcher.run(arrayOf(vFile.parent.path)) {}.project!!
    if (level != null) JSRootConfiguration.getInstance(project).storeLanguageLevelAndUpdateCaches(level)
    val file = PsiManager.getInstance(project).findFile(vFile)!!
    val editor = PlainEditor(FileDocumentManager.getInstance().getDocument(vFile)!!, project, vFile, false)
    if (lastType != null) JSIntroduceVariableHandler.setLastIntroduceType(project, lastType)
    val start = text.indexOf(selected)
    editor.selectionModel.setSelection(start, start + selected.length)
    val provider = LanguageExtension<RefactoringSupportProvider>("com.intellij.lang.refactoringSupport").forLanguage(file.language)
    provider.introduceVariableHandler!!.invoke(project, editor, file, null)
    return editor.document.text
  }

  // A const variable holding the selected expression is declared before its statement and takes the place of every
  // occurrence, named after the called method; where the occurrences lie in different blocks, the declaration goes in the block
  // holding them all.
  @Test
  fun `introduce a variable for the selected expression`(@TempDir folder: Path) {
    val text = "console.log(order.getTotal() * 2);\nsend(order.getTotal());\n"
    assertEquals("const total = order.getTotal();\nconsole.log(total * 2);\nsend(total);\n", introduce(folder, text, "order.getTotal()"))
    val nested = "if (ok) {\n  f(a.b);\n}\ng(a.b);\n"
    assertEquals("const b = a.b;\nif (ok) {\n  f(b);\n}\ng(b);\n", introduce(folder, nested, "a.b"))
  }

  // The keyword last chosen in the project is used where the dialect has it (TypeScript), else var (a .js file of an ES5 project
  // is plain JavaScript 1.5, which has no let); an expression that is a whole statement gives way to the declaration; a selection that is no expression changes nothing.
  @Test
  fun `keyword, whole statement and no expression`(@TempDir folder: Path) {
    val let = Settings.IntroducedVarType.LET
    assertEquals("let size = list.size;\n", introduce(folder, "list.size;\n", "list.size", lastType = let))
    assertEquals("var size = list.size;\nf(size);\n", introduce(folder, "f(list.size);\n", "list.size", "a.js", let, JSLanguageLevel.ES5))
    assertEquals("f(a, b);\n", introduce(folder, "f(a, b);\n", "a, b"))
  }
}
