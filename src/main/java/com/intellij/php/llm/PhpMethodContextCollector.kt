/*
 * Builds a PHP snippet for a method under smartReadAction: the enclosing class signature with the
 * method's doc comment and text inside it. Every occurrence of the method's name in the result is
 * replaced by the placeholder.
 */
package com.intellij.php.llm

import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.Project
import com.jetbrains.php.lang.PhpLangUtil
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod
import com.jetbrains.php.lang.psi.elements.Method

object PhpMethodContextCollector {
  suspend fun createContextPrompt(
    project: Project,
    method: Method,
    namePlaceholder: String
  ): String {
    return smartReadAction(project) {
      val nameString = method.name
      val clazz = method.containingClass
      // A method with no containing class is placed in a class named A.
      val classSignature = clazz?.let { PhpClassContextCollector.buildClassSignature(it, it.name) } ?: "class A"
      val namespace = PhpLangUtil.toName(method.namespaceName)
      val namespaceDecl = if (namespace.isEmpty()) "" else "namespace $namespace;\n"
      // A PhpDocMethod is written as a doc comment holding its parent text above an empty class
      // body, and this branch emits no namespace declaration.
      if (method is PhpDocMethod) {
        return@smartReadAction """<?php
/**
 * ${method.parent.text}
 */
${classSignature}{
}
""".replace(nameString, namePlaceholder)
      }
      val doc = method.docComment?.text?.let { "  $it\n" } ?: ""

      return@smartReadAction """<?php
$namespaceDecl$classSignature{
$doc  ${method.text}
}
""".replace(nameString, namePlaceholder)
    }
  }
}
