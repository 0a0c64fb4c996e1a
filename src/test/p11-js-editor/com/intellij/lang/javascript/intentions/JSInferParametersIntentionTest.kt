package com.intellij.lang.javascript.intentions

import com.intellij.codeInsight.intention.IntentionAction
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

class JSInferParametersIntentionTest {
  // The registered intention types a TypeScript function's untyped parameters from the arguments of its calls
  // (a literal's type widened, one type for equal ones); it is not offered inside the body, and a
  // parameter nothing is passed to stays as it is. No formatter runs here, so no space follows the colon.
  @Test
  fun `infer parameter types writes the types of the call arguments`(@TempDir folder: Path) {
    val text = "function greet(name, times, rest) {\n  return name;\n}\ngreet(\"a\", 1);\ngreet(\"b\", 2);\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("a.ts"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val intention: IntentionAction = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList
      .filterIsInstance<JSInferParametersIntention>().single()
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    val editor = PlainEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)

    editor.caretModel.moveToOffset(text.indexOf("return"))
    val inBody = intention.isAvailable(project, editor, psiFile)
    editor.caretModel.moveToOffset(text.indexOf("name"))
    assertEquals(listOf(false, true), listOf(inBody, intention.isAvailable(project, editor, psiFile)))

    intention.invoke(project, editor, psiFile)
    assertEquals(text.replace("(name, times, rest)", "(name:string, times:number, rest)"), psiFile.text)
  }
}
