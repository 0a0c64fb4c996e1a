/*
 * Returns a class's text under a new name with the implementation removed: on a copy, function
 * bodies become empty, initializers are dropped, other members are deleted, and references to the
 * old name are renamed.
 */
package com.intellij.ml.llm.javascript.refactorings

import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSInitializerOwner
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.impl.JSChangeUtil
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil
import com.intellij.openapi.application.readAction
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

object JSClassContextCollector {
  suspend fun createContextPrompt(clazz: JSClass, newClassName: String): String {
    return readAction {
      val classCopy = clazz.copy() as JSClass
      classCopy.members.forEach { clearDeclaration(it) }
      // An anonymous class gets no renaming, so its stripped text is returned as is.
      val oldName = classCopy.name ?: return@readAction classCopy.text
      // Matching is by reference name only. Renaming class Foo to Bar turns Foo.create() into
      // Bar.create(), and it also renames any other reference spelled Foo.
      PsiTreeUtil.findChildrenOfType(classCopy, JSReferenceExpression::class.java)
        .filter { it.referenceName == oldName}.forEach { it.handleElementRename(newClassName) }
      classCopy.setName(newClassName)
      classCopy.text
    }
  }

  private fun clearDeclaration(declaration: PsiElement) {
    // Initializer owners are checked before functions, so a member that is both only loses its
    // initializer. A member that matches no branch is deleted.
    when (declaration) {
      is TypeScriptEnumField -> {} // todo handle
      is JSInitializerOwner -> JSRefactoringUtil.removeInitializer(declaration)
      is JSFunction -> {
        val block = declaration.block
        if (block != null) {
          JSChangeUtil.replaceStatement(block, JSPsiElementFactory.createJSStatement("{}", block))
        }
      }
      else -> declaration.delete()
    }
  }
}
