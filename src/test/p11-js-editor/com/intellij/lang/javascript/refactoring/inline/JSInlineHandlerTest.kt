package com.intellij.lang.javascript.refactoring.inline

import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.lang.refactoring.InlineActionHandler
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import host.PlainEditor
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSInlineHandlerTest {
  // In unit-test mode the handler takes its default choice (all usages, or only the one under the caret) without a dialog.
  @BeforeEach
  fun unitTestMode() {
    System.setProperty("idea.is.unit.test", "true")
  }

  @AfterEach
  fun clearUnitTestMode() {
    System.clearProperty("idea.is.unit.test")
  }

  /** A .js file of the text in a new folder opened as a project, and an editor on it. */
  private fun open(folder: Path, text: String, name: String = "a.js"): Pair<PsiFile, PlainEditor> {
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(Files.createTempDirectory(folder, "p").resolve(name), text))!!
    val project = Launcher.run(arrayOf(file.parent.path)) {}.project!!
    return PsiManager.getInstance(project).findFile(file)!! to PlainEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)
  }

  /** Runs the registered inline handler on the element with the caret at [caretAt]; returns the file's text after it. */
  private fun inline(file: PsiFile, editor: PlainEditor, caretAt: Int, element: PsiElement): String {
    val handler = InlineActionHandler.EP_NAME.extensionList.filterIsInstance<JSInlineHandler>().single()
    editor.caretModel.moveToOffset(caretAt)
    assertEquals(true, handler.isEnabledForLanguage(file.language) && handler.canInlineElement(element))
    handler.inlineElement(file.project, editor, element)
    return file.text
  }

  private fun inline(folder: Path, text: String, name: String = "a.js", target: (PsiFile) -> PsiElement): String {
    val (file, editor) = open(folder, text, name)
    return inline(file, editor, 0, target(file))
  }

  private fun variable(file: PsiFile) = PsiTreeUtil.findChildOfType(file, JSVariable::class.java)!!

  private fun function(file: PsiFile) = PsiTreeUtil.findChildOfType(file, JSFunction::class.java)!!

  // A variable inlined from its declaration: every usage gets its initializer (in parentheses inside another
  // expression) and the declaration goes.
  @Test
  fun `inline a variable into all its usages`(@TempDir folder: Path) {
    val text = "var size = 2 + 3;\nconsole.log(size * 2, size);\n"
    assertEquals("\nconsole.log((2 + 3) * 2, 2 + 3);\n", inline(folder, text, target = ::variable))
  }

  // Invoked on a usage, only that usage is inlined and the declaration stays; then, from the declaration, the rest, and
  // the variable leaves its statement with the comma before it.
  @Test
  fun `inline only the usage under the caret, then the others`(@TempDir folder: Path) {
    val text = "var a = b, size = 5;\nf(size);\ng(size);\n"
    val (file, editor) = open(folder, text)
    val size = PsiTreeUtil.findChildrenOfType(file, JSVariable::class.java).last()
    assertEquals("var a = b, size = 5;\nf(size);\ng(5);\n", inline(file, editor, text.lastIndexOf("size"), size))
    assertEquals("var a = b;\nf(5);\ng(5);\n", inline(file, editor, text.indexOf("size"), size))
  }

  // A function whose body is one return: each call becomes the returned expression with the arguments put in (in
  // parentheses where they are no primary expression, undefined for a missing one).
  @Test
  fun `inline a function into its calls`(@TempDir folder: Path) {
    val text = "function square(x, y, z) {\n  return x * x + y + z;\n}\nvar area = square(n + 1, 2);\n"
    assertEquals("\nvar area = (n + 1) * (n + 1) + 2 + undefined;\n", inline(folder, text, target = ::function))
  }

  // A missing argument takes the parameter's default value (in parentheses where it is no primary expression).
  @Test
  fun `inline a function puts a parameter's default value for a missing argument`(@TempDir folder: Path) {
    val text = "function scale(x, k = 2 + 1) {\n  return x * k;\n}\nvar v = scale(n);\n"
    assertEquals("\nvar v = n * (2 + 1);\n", inline(folder, text, target = ::function))
  }

  // Inlined at the call under the caret (the function stays), the call's replacement reaches the file's document at once
  // and counts as a PSI change: the variable set to it takes the argument's type, though its type was evaluated before.
  @Test
  fun `inline a function at one call brings the edit into the document and the types`(@TempDir folder: Path) {
    val text = "function pick(a) {\n  return a;\n}\nlet v = pick('one');\n"
    val (file, editor) = open(folder, text)
    val v = PsiTreeUtil.findChildrenOfType(file, JSVariable::class.java).last()
    JSResolveUtil.getElementJSType(v)
    inline(file, editor, text.lastIndexOf("pick"), function(file))
    assertEquals("function pick(a) {\n  return a;\n}\nlet v = 'one';\n", editor.document.text)
    assertEquals("string", JSResolveUtil.getElementJSType(v)?.typeText)
  }

  // Nothing changes where a usage is assigned or a private field is used outside its class (conflicts no dialog can
  // accept), nothing uses the variable, it has no initializer, or a function's body is more than one return.
  @Test
  fun `inline refuses and leaves the code as it is`(@TempDir folder: Path) {
    for (text in listOf("var n = 1;\nn = 2;\nf(n);\n", "var unused = 1;\nf(2);\n", "var n;\nf(n);\n")) {
      assertEquals(text, inline(folder, text, target = ::variable))
    }
    val text = "function twice(x) {\n  log(x);\n  return x * 2;\n}\nf(twice(3));\n"
    assertEquals(text, inline(folder, text, target = ::function))
    val privateField = "class A {\n  private static size = 1;\n}\nf(A.size);\n"
    assertEquals(privateField, inline(folder, privateField, "a.ts", ::variable))
  }

  // Inlined into another module, the function's body takes along the imports of what it calls from a third module.
  @Test
  fun `inline a function into another module imports what its body imports`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("util.js"), "export function grind() { return 1; }\n")
    Files.writeString(folder.resolve("prep.js"), "import {grind} from './util';\nexport function prep() {\n  return grind();\n}\n")
    val main = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("main.js"), "import {prep} from './prep';\nconst v = prep();\n"))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val prep = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("prep.js"))!!)!!
    val editor = PlainEditor(FileDocumentManager.getInstance().getDocument(main)!!, project, main, false)
    assertEquals("import {grind} from \"./util\";\nconst v = grind();\n", inline(PsiManager.getInstance(project).findFile(main)!!, editor, 0, function(prep)))
  }

  // A constant the body uses is imported too, and in a package of "type": "module" the path keeps its extension.
  @Test
  fun `inline a function into a module package imports its constants with the extension`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("package.json"), "{\"type\": \"module\"}\n")
    Files.writeString(folder.resolve("util.js"), "export function grind() { return 1; }\nexport const OFFSET = 2;\n")
    Files.writeString(folder.resolve("prep.js"), "import {grind, OFFSET} from './util.js';\nexport function prep() {\n  return grind() + OFFSET;\n}\n")
    val main = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("main.js"), "import {prep} from './prep.js';\nconst v = prep();\n"))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val prep = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("prep.js"))!!)!!
    val editor = PlainEditor(FileDocumentManager.getInstance().getDocument(main)!!, project, main, false)
    assertEquals("import {grind} from \"./util.js\";\nimport {OFFSET} from \"./util.js\";\nconst v = grind() + OFFSET;\n",
                 inline(PsiManager.getInstance(project).findFile(main)!!, editor, 0, function(prep)))
  }
}
