/*
 * Builds a PHP snippet that shows a field in context: the namespace, its class signature, the
 * field's declaration or doc text, and the class statements that use it inside a private function
 * f(). All PSI reads happen in one smartReadAction, and every occurrence of the field's name in
 * the finished text is then swapped for the placeholder.
 */
package com.intellij.php.llm

import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.impl.FakePsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.PhpLangUtil
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.Statement

object PhpFieldContextCollector {

  suspend fun createContextPrompt(
    project: Project,
    field: Field,
    namePlaceholder: String
  ): String {
    return smartReadAction(project) {
      val nameString = field.name
      val clazz = field.containingClass
      // Without a containing class, only the field's parent text is emitted, wrapped in a class
      // named A.
      if (clazz == null) {
        return@smartReadAction """<?php
class A {
 ${field.parent.text}
}""".replace(nameString, namePlaceholder)
      }
      // An empty namespace gives no declaration line.
      val ns = PhpLangUtil.toName(field.namespaceName).let { if (it.isEmpty()) "" else "namespace $it;\n" }
      val className = clazz.name
      val classSignature = PhpClassContextCollector.buildClassSignature(clazz, className)
      val indent = PhpVariableContextCollector.indent(field)
      // A PhpDocProperty is emitted as a class-level doc comment holding its parent text, so it
      // gets no field doc and no declaration line.
      val docProperty = field is PhpDocProperty
      val classDoc = if (docProperty) "\n/**\n * ${field.parent.text}\n */\n" else ""
      val doc = if (docProperty) { "" } else { field.docComment?.text?.let { indent + it + "\n" } ?: "" }
      // Fields that are FakePsiElement instances also get no declaration line.
      val mainField = if (field is FakePsiElement || docProperty) { "" } else { indent + field.parent.text }
      // Usages are put in a method body so that statement text stays valid PHP inside the class.
      return@smartReadAction ("<?php\n" + ns + classDoc + classSignature + "{\n" + doc + mainField +"\n" +
              indent + "private function f() {\n" + buildUsages(field, clazz) + "\n" + indent + "}\n}").replace(nameString, namePlaceholder)
    }
  }

  // Up to 10 distinct statements in the class that reference the field, each with its indentation.
  fun buildUsages(field: Field, scope: PhpClass): String {
    // Matches come from resolving each FieldReference in the class's subtree, and duplicates are
    // dropped before the limit is applied.
    return SyntaxTraverser.psiTraverser(scope)
      .traverse()
      .filter { (it as? FieldReference)?.resolve() == field }
      .map { PsiTreeUtil.getParentOfType(it, Statement::class.java) }
      .filterNotNull()
      .distinct()
      .take(10)
      .joinToString("\n") { PhpVariableContextCollector.indent(it) + it.text }
  }
}
