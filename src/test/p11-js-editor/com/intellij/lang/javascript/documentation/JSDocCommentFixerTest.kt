/*
 * Checks the registered doc comment fixer on a TypeScript function whose comment documents only
 * its first parameter. The file is written before Launcher.run opens the folder. A plain editor is
 * made on the file's document, the fixer runs on the first JSDoc comment found, and the PSI file's
 * text is compared with the expected result.
 */
package com.intellij.lang.javascript.documentation

import com.intellij.codeInsight.documentation.DocCommentFixer
import com.intellij.lang.LanguageExtension
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import host.PlainEditor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSDocCommentFixerTest {
  // The registered fixer adds a param tag for each undocumented parameter and a return tag with the
  // function's written return type, keeping the tags already there.
  @Test
  fun `fixing a doc comment adds the missing param and return tags`(@TempDir folder: Path) {
    // Parameter b has no tag and the return type number is written in the code, so the fixer has a
    // param tag and a return tag to add.
    val text = "/**\n * @param a first\n */\nfunction add(a, b): number {\n  return a;\n}\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("a.ts"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    // The fixer receives an editor, so one is built over the file's document.
    val editor = PlainEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)
    val fixer = LanguageExtension<DocCommentFixer>("com.intellij.lang.docCommentFixer").forLanguage(JavascriptLanguage.INSTANCE)

    // The file holds a single JSDoc comment, so the first one found is the one before add.
    fixer.fixComment(project, editor, PsiTreeUtil.findChildOfType(psiFile, JSDocComment::class.java)!!)
    assertEquals(text.replace(" */", " * @param b\n * @return {number}\n */"), psiFile.text)
  }
}
