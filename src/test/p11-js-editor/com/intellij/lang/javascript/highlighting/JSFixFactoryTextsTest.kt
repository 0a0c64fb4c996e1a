/*
 * Opens a TypeScript file with a single function f and compares, in order, the names of eight
 * products of the registered JSFixFactory with fixed texts. changeSignatureFix needs f as its
 * target and insertUseStrict needs the file, which is why a real project is opened.
 */
package com.intellij.lang.javascript.highlighting

import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSFixFactoryTextsTest {
  // The fixes of the registered factory show their texts from JavaScriptBundle, with the names they are made for.
  @Test
  fun `fixes of the registered factory name what they do`(@TempDir folder: Path) {
    val path = Files.writeString(folder.resolve("a.ts"), "function f(a) {\n}\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path)!!) as JSFile
    val factory = JSFixFactory.getInstance()
    val function = PsiTreeUtil.findChildOfType(file, JSFunction::class.java)!!

    // The boolean flags choose the wording: true in the first slot of the variable action gives a
    // field, true in the second gives a constant, and the function action with true first gives a
    // method.
    assertEquals(listOf("Create field 'x'", "Create constant 'X'", "Create method 'm'", "Change signature of 'f'",
                        "Move statement to the start of the scope", "Remove unused import", "Replace 'forEach' with 'for..of'",
                        "Add 'use strict' directive"),
                 listOf(factory.createJSVariableIntentionAction("x", true, false, false).name,
                        factory.createJSVariableIntentionAction("X", false, true, false).name,
                        factory.createJSFunctionIntentionAction("m", true, false, false).name,
                        factory.changeSignatureFix(function, mapOf("a" to "number"), null).name,
                        factory.jsMoveToScopeStartIntentionAction(true).name,
                        factory.removeElementLocalQuickFix("unused import").name,
                        factory.createForEachToForOfFix().name,
                        factory.insertUseStrict(file).familyName))
  }
}
