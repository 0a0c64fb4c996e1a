/*
 * Checks the registered JavaScript parameter-name hints provider on two calls of a three-parameter
 * function. The calls are collected in document order. Hint texts and offsets are compared, along
 * with the method info the provider reports for the first call.
 */
package com.intellij.lang.javascript.editing

import com.intellij.codeInsight.hints.HintInfo
import com.intellij.codeInsight.hints.InlayParameterHintsProvider
import com.intellij.lang.LanguageExtension
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JavaScriptInlayParameterHintsProviderTest {
  // The registered parameter-name hints name literal, object and compound arguments at their offsets, not plain
  // references, nor a parameter named "_"; a call's hint info gives the function's name and parameter names.
  @Test
  fun `parameter names are hinted before literal arguments`(@TempDir folder: Path) {
    // The first call passes a literal, a plain reference and an object; the second passes a
    // compound expression, a string and a number.
    val path = Files.writeString(folder.resolve("a.js"), "function f(size, name, _) {}\nf(10, n, {});\nf(a + 1, \"x\", 2);\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
    val provider = LanguageExtension<InlayParameterHintsProvider>("com.intellij.codeInsight.parameterNameHints")
      .forLanguage(JavascriptLanguage.INSTANCE)
    // calls[0] is f(10, n, {}) and calls[1] is f(a + 1, "x", 2).
    val calls = PsiTreeUtil.findChildrenOfType(file, JSCallExpression::class.java).toList()

    // n is a plain reference, and {} goes to the parameter _, so only size gets a hint, at the
    // offset of 10, the first "10" in the file.
    assertEquals(listOf("size" to file.text.indexOf("10")), provider.getParameterHints(calls[0]).map { it.text to it.offset })
    // 2 goes to _, so the second call hints only size and name.
    assertEquals(listOf("size", "name"), provider.getParameterHints(calls[1]).map { it.text })
    val info = provider.getHintInfo(calls[0]) as HintInfo.MethodInfo
    // _ still appears among the parameter names even though it is never hinted.
    assertEquals("f" to listOf("size", "name", "_"), info.fullyQualifiedName to info.paramNames)
  }
}
