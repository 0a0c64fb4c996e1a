/*
 * Builds a PHP snippet for a function under smartReadAction: an opening tag, a namespace
 * declaration if one exists, the doc comment, then the function text, with every occurrence of its
 * name replaced by the placeholder.
 */
package com.intellij.php.llm

import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.Project
import com.jetbrains.php.lang.PhpLangUtil
import com.jetbrains.php.lang.psi.elements.Function

object PhpFunctionContextCollector {

  suspend fun createContextPrompt(
    project: Project,
    function : Function,
    namePlaceholder: String): String {
    return smartReadAction(project) {
      val nameString = function.name
      val ns = PhpLangUtil.toName(function.namespaceName).let { if (it.isEmpty()) "" else "namespace $it;\n" }
      // A function without a doc comment adds an empty line.
      val doc = function.docComment?.text ?: ""
      return@smartReadAction """<?php
$ns$doc
${function.text}
""".replace(nameString, namePlaceholder)
    }
  }

}
