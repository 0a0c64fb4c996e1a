/*
 * Builds a prompt snippet for a Kotlin class by editing only a PSI copy: the copy (or, for an enum
 * entry, the matching entry inside a copy of its enum) is renamed to the placeholder, and its
 * members are reduced to signatures. Write actions change the copy, and read actions measure and
 * print it. The package line of the original file is put in front of the result.
 */
package com.intellij.ml.llm.kotlin.refactorings

import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.idea.base.psi.KotlinPsiModificationUtils
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtEnumEntry
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtObjectDeclaration
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.KtReferenceExpression
import org.jetbrains.kotlin.psi.KtTypeReference
import org.jetbrains.kotlin.psi.psiUtil.containingClass

internal object ClassContextCollector {
  suspend fun createContextPrompt(project: Project, clazz: KtClass, namePlaceholder: String): String {
    val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()
    val classCopy = writeAction {
      val classToCopy = if (clazz is KtEnumEntry) {
        val enumClass = clazz.containingClass()?.copy() as KtClass
        enumClass.declarations.filterIsInstance<KtEnumEntry>().firstOrNull { it.name == clazz.name }?.setName(namePlaceholder)
        enumClass
      }
      else (clazz.copy() as KtClass).also { it.setName(namePlaceholder) }
      // Non-override members keep only their signatures, while overrides stay whole at first and
      // enum entries stay so the constants remain listed.
      classToCopy.declarations.filterNot { it is KtEnumEntry }.filterNot { it.hasModifier(KtTokens.OVERRIDE_KEYWORD) }.forEach(::clearDeclaration)
      classToCopy
    }
    // Too large for the prompt: strip the overriding members as well
    if (readAction { tokenizer.count(classCopy.text) } > 2000) {
      // This second pass also strips the override bodies, so a copy counted at 2500 tokens loses
      // them; the count is not checked again afterwards.
      writeAction { classCopy.declarations.filterNot { it is KtEnumEntry }.forEach(::clearDeclaration) }
    }
    val packageText = smartReadAction(project) { (clazz.containingFile as? KtFile)?.packageFqName?.let { "package $it\n\n" }.orEmpty() }
    writeAction {
      // Self-references inside the copy, such as return types or constructor calls, still use the
      // old name, so exact text matches are renamed through their reference to the placeholder.
      val referenceElements = PsiTreeUtil.findChildrenOfAnyType<PsiElement>(classCopy, false, KtTypeReference::class.java, KtReferenceExpression::class.java)
      referenceElements.filterIsInstance<KtElement>()
        .filter { it.text == clazz.name }
        .forEach {
          it.references.firstOrNull()?.handleElementRename(namePlaceholder)
        }
    }
    return packageText + smartReadAction(project) { classCopy.text }
  }

  /**
   * Functions lose their bodies, properties lose their initializers or delegates, nested classes
   * are removed, objects are cleared member by member, and any other declaration is deleted.
   */
  private fun clearDeclaration(declaration: KtDeclaration) {
    when (declaration) {
      is KtFunction -> declaration.bodyExpression?.delete()
      is KtProperty -> declaration.delegateExpressionOrInitializer?.delete()
      is KtClass -> KotlinPsiModificationUtils.deleteSingle(declaration)
      is KtObjectDeclaration -> declaration.declarations.forEach { clearDeclaration(it) }
      else -> declaration.delete()
    }
  }
}
