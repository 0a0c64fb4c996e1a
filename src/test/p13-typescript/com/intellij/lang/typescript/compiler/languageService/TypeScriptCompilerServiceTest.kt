/*
 * Two tests connect TypeScript service helpers to real inputs. The first sends a signatureHelp
 * request to a real tsserver and reads the body with Gson into TypeScriptSignatureHelpResponse. It
 * then checks what TypeScriptLanguageServiceResponseParser.parseFunctions makes of that response
 * against the PSI of a project opened by Launcher. The second places an editor caret on a
 * misspelled call and runs TypeScriptSuppressByCommentFix. It then compares the whole document
 * text.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.intellij.lang.javascript.inspections.JSInspectionSuppressor
import com.intellij.lang.typescript.compiler.languageService.codeFixes.TypeScriptSuppressByCommentFix
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptSignatureHelpResponse
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class TypeScriptCompilerServiceTest {
  @Test
  @Timeout(value = 240, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
  fun `tsserver's signature help reads back as functions with their parameter and return types`(@TempDir folder: Path) {
    // The second line ends right after "greet(", so the caret position used below is inside the
    // call's argument list.
    val text = "function greet(name: string, times?: number): string { return name; }\ngreet(\n"
    val path = Files.writeString(folder.resolve("a.ts"), text)
    TsServer.start().use { server ->
      server.send("open", JsonObject().apply { addProperty("file", path.toString()); addProperty("fileContent", text) })
      val answer = server.request("signatureHelp", JsonObject().apply {
        addProperty("file", path.toString())
        addProperty("line", 2)
        addProperty("offset", 7)
      })
      val response = Gson().fromJson(answer["body"], TypeScriptSignatureHelpResponse::class.java)
      // The project is opened on the temp folder so that a.ts can be found through LocalFileSystem
      // and PsiManager.
      val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
      val psiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(path.toString())!!)!!

      // single() also asserts that exactly one signature came back.
      val function = TypeScriptLanguageServiceResponseParser.parseFunctions(response, psiFile).single()
      assertEquals("greet", function.name)
      assertEquals(listOf("name" to "string", "times" to "number"), function.parameters.map { it.name to it.simpleType?.typeText })
      // Only times is declared with "?", so only the second parameter is optional.
      assertEquals(listOf(false, true), function.parameters.map { it.isOptional })
      assertEquals("string", function.returnType?.typeText)
    }
  }

  @Test
  fun `the service's suppress action writes a ts-ignore line before the statement, indented as it is`(@TempDir folder: Path) {
    // The misspelled toFixd makes the third line carry an error, and that statement is where the
    // suppress comment goes.
    val path = Files.writeString(folder.resolve("a.ts"), "function f() {\n  let count = 1;\n  count.toFixd();\n}\n").toString()
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = LocalFileSystem.getInstance().findFileByPath(path)!!
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    val document = FileDocumentManager.getInstance().getDocument(file)!!
    val editor = EditorFactory.getInstance().createEditor(document, project, file, false)
    val offset = document.text.indexOf("toFixd")
    editor.caretModel.moveToOffset(offset)
    // the action TypeScriptServerServiceImpl.getSuppressAction makes for the element with the error
    val fix = TypeScriptSuppressByCommentFix(JSInspectionSuppressor.getHolderClass(psiFile.findElementAt(offset)!!))
    assertTrue(fix.isAvailable(project, editor, psiFile))
    fix.invoke(project, editor, psiFile)
    // The comment gets its own line, with the same two-space indent as the statement that follows
    // it.
    assertEquals("function f() {\n  let count = 1;\n  // @ts-ignore\n  count.toFixd();\n}\n", document.text)
  }
}
