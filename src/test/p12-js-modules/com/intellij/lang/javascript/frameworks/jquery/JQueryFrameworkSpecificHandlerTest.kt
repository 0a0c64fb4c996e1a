/*
 * Evaluates the same four calls once in app.js and once in app.ts and keeps only the additional
 * types the evaluator reports. In JavaScript, $ and jQuery calls get JQuery and HTMLElement, a
 * call chained on them gets JQuery, and an unrelated call gets none. In TypeScript every call gets
 * none. additionalTypes maps each statement-level call's text to those type names.
 */
package com.intellij.lang.javascript.frameworks.jquery

import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSExpressionStatement
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext
import com.intellij.lang.javascript.psi.resolve.JSEvaluationCache
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText

/**
 * JQuery's types, added by the registered framework handler to the calls the type evaluator evaluates.
 */
class JQueryFrameworkSpecificHandlerTest {
  @Test
  fun `jQuery calls and the calls chained on them are jQuery objects in JavaScript, not in TypeScript`(@TempDir folder: Path) {
    // \$ keeps Kotlin from reading $ as a string template.
    val code = "\$(\"#one\");\n\$(\"#list\").find(\"li\");\njQuery(\"#two\");\nother(\"#x\");\n"
    folder.resolve("app.js").writeText(code)
    folder.resolve("app.ts").writeText(code)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    fun additionalTypes(name: String): Map<String, List<String>> {
      val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve(name).toString())!!
      val file = PsiManager.getInstance(project).findFile(virtualFile)!!
      // Keeping only calls whose parent is a statement drops the inner $("#list") of the chained
      // call, so that entry shows the find call's types alone.
      return PsiTreeUtil.findChildrenOfType(file, JSCallExpression::class.java).filter { it.parent is JSExpressionStatement }
        .associate { call ->
          call.text to JSEvaluationCache.getElementType(call, JSEvaluateContext(file))!!.results
            .filter { it.isAdditionalType }.map { it.typeOrAdditionalType.getTypeText(JSType.TypeTextFormat.PRESENTABLE) }
        }
    }
    assertEquals(mapOf("\$(\"#one\")" to listOf("JQuery", "HTMLElement"), "\$(\"#list\").find(\"li\")" to listOf("JQuery"),
                       "jQuery(\"#two\")" to listOf("JQuery", "HTMLElement"), "other(\"#x\")" to emptyList()),
                 additionalTypes("app.js"))
    // Every TypeScript call maps to the same empty list.
    assertEquals(listOf(emptyList<String>()), additionalTypes("app.ts").values.distinct())
  }
}
