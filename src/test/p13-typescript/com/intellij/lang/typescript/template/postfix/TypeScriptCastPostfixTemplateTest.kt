/*
 * Takes the one ".cast" template from all registered postfix providers and opens a.ts in a plain
 * editor. It asks whether the template applies at two offsets, then expands it after the variable
 * reference and compares the document text.
 */
package com.intellij.lang.typescript.template.postfix

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider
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

class TypeScriptCastPostfixTemplateTest {
  // The registered provider's ".cast" template wraps the expression before the caret in a type assertion to
  // its expected type (the declared type of the variable it initializes); a literal is not offered one.
  @Test
  fun `cast postfix template asserts the expected type`(@TempDir folder: Path) {
    // The text has v of type any, s declared as string and initialized from v, and n initialized
    // from a literal.
    val text = "declare let v: any;\nlet s: string = v;\nlet n = 1;\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("a.ts"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val template = ExtensionPointName<PostfixTemplateProvider>("com.intellij.codeInsight.template.postfixTemplateProvider")
      .extensionList.flatMap { it.templates }.single { it.key == ".cast" }
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    val document = FileDocumentManager.getInstance().getDocument(file)!!
    val editor = PlainEditor(document, project, file, false)

    // literalEnd is the offset of "1", so literalEnd + 1 is just after the literal, where a
    // postfix key would be typed.
    val literalEnd = text.indexOf("1;")
    assertEquals(false, template.isApplicable(psiFile.findElementAt(literalEnd)!!, document, literalEnd + 1))
    // "declare let v: any;" holds "v:" and not "v;", so the first "v;" is the initializer of s.
    val offset = text.indexOf("v;")
    val context = psiFile.findElementAt(offset)!!
    assertEquals(true, template.isApplicable(context, document, offset + 1))
    // The caret is placed just after v before expanding, matching the offset given to
    // isApplicable.
    editor.caretModel.moveToOffset(offset + 1)
    template.expand(context, editor)
    // Only the initializer changes: v becomes the parenthesized angle-bracket assertion
    // (<string>v).
    assertEquals("declare let v: any;\nlet s: string = (<string>v);\nlet n = 1;\n", document.text)
  }
}
