package com.intellij.lang.javascript.template.postfix

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider
import com.intellij.lang.javascript.dialects.JSLanguageLevel
import com.intellij.lang.javascript.settings.JSRootConfiguration
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import host.PlainEditor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSIntroduceVarPostfixTemplateTest {
  private fun template(key: String): PostfixTemplate =
    ExtensionPointName<PostfixTemplateProvider>("com.intellij.codeInsight.template.postfixTemplateProvider")
      .extensionList.flatMap { it.templates }.single { it.key == key }

  // Expands the template with the caret after the text's last "before" and returns the document's text, or null where it is not offered.
  private fun expand(project: Project, folder: Path, name: String, text: String, before: String, key: String): String? {
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve(name), text))!!
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    val document = FileDocumentManager.getInstance().getDocument(file)!!
    val offset = text.lastIndexOf(before) + before.length
    val context = psiFile.findElementAt(offset - 1)!!
    if (!template(key).isApplicable(context, document, offset)) return null
    val editor = PlainEditor(document, project, file, false)
    editor.caretModel.moveToOffset(offset)
    template(key).expand(context, editor)
    return document.text
  }

  // The registered ".const"/".var" templates declare the expression before the caret as a variable named after it
  // (the whole statement, or before the statement holding it); ".const" is not offered where the dialect has no const (the .js
  // files of an ES5 project).
  @Test
  fun `var and const postfix templates declare the expression`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("init.js"), "")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    JSRootConfiguration.getInstance(project).storeLanguageLevelAndUpdateCaches(JSLanguageLevel.ES5)
    assertEquals("const total = order.getTotal();\n",
                 expand(project, folder, "a.ts", "order.getTotal()\n", "getTotal()", ".const"))
    assertEquals("var total = order.getTotal();\nfoo(total);\n",
                 expand(project, folder, "b.js", "foo(order.getTotal());\n", "getTotal()", ".var"))
    assertEquals(null, expand(project, folder, "c.js", "order.getTotal()\n", "getTotal()", ".const"))
  }

  // ".destructAll" declares the object as a let pattern of its type's properties (objects among them expanded in
  // turn); ".destruct" leaves an empty pattern; a number is offered neither.
  @Test
  fun `destructuring postfix templates declare a pattern`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("init.js"), "")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val declaration = "declare let point: {x: number, pos: {a: number, b: number}};\n"
    assertEquals(declaration + "let {x, pos: {a, b}} = point;\n",
                 expand(project, folder, "a.ts", declaration + "point\n", "point", ".destructAll"))
    assertEquals(declaration + "let {} = point;\n", expand(project, folder, "b.ts", declaration + "point\n", "point", ".destruct"))
    assertEquals(null, expand(project, folder, "c.ts", "declare let n: number;\nn\n", "n", ".destruct"))
  }
}
