/*
 * Function object that parses code as JavaScript content with no context element; doHighlight uses
 * it when the type path fails.
 */
package com.intellij.lang.javascript.documentation

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.impl.JSChangeUtil
import com.intellij.openapi.project.Project

internal class JsElementCreator(
  private val project: Project, private val code: String,
) : () -> JSElement {
  override fun invoke(): JSElement =
    JSChangeUtil.createJSContentFromText(project, code, null)
}
