/*
 * Returns a copy of a function's text under a placeholder name. If the function is a class member,
 * the text is wrapped in a minimal class declaration.
 */
package com.intellij.ml.llm.javascript.refactorings

import com.intellij.application.options.CodeStyle
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.util.JSUtils
import com.intellij.openapi.application.readAction

object JSFunctionContextCollector {

    suspend fun createContextPrompt(function: JSFunction, namePlaceholder: String): String {
        return readAction {
            ((function.copy() as JSFunction).setName(namePlaceholder) as JSFunction).text.let {
                val clazz = JSUtils.getMemberContainingClass(function) ?: return@readAction it
                // An unnamed class becomes "C". The function line is indented by the file's
                // code-style indent size, such as four spaces for size 4.
                val className = clazz.name ?: "C"
                val indent = " ".repeat(CodeStyle.getIndentSize(function.containingFile))
                """
class $className {
$indent$it
}
""".trimIndent()
            }
        }
    }
}
