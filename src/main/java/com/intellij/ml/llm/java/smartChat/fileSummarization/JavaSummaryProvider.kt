/*
 * Builds a shortened text of a Java file or class for summaries. It works on a copy of the PSI
 * element. An import list of 1000 or more characters is collapsed into one placeholder comment,
 * and long method bodies are replaced by a placeholder, recursing into inner classes. Non-Java
 * elements, and Java elements that are neither files nor classes, give null.
 */
package com.intellij.ml.llm.java.smartChat.fileSummarization

import com.intellij.lang.java.JavaLanguage
import com.intellij.ml.llm.smartChat.psiSummarization.LanguageSummaryProvider
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiJavaFile

/**
 * Java summary consists of the provided class structure and shortened method implementations.
 * Long import lists are replaced with a placeholder.
 * The method implementation are contracted the following way:
 *
 *     public long factorial(int n) {
 *         /* implementation omitted for shortness */
 *     }
 */
class JavaSummaryProvider : LanguageSummaryProvider {
  private val methodPlaceholderMessage = "/* implementation omitted for shortness */"
  private val importPlaceholderMessage = "/* imports omitted for shortness */"
  /**
   * The limit is inclusive: a 1000-character import list is replaced, one of 999 characters is
   * kept.
   */
  private val maxImportLengthInChars = 1000

  private fun makePlaceholder(placeholderMessage: String, project: Project): PsiComment {
    return JavaPsiFacade.getInstance(project).elementFactory.createCommentFromText(placeholderMessage, null)
  }


  override fun generateSummary(psiElement: PsiElement): String? {
    if (psiElement.language != JavaLanguage.INSTANCE) return null
    when (psiElement) {
      is PsiJavaFile -> {
        val project = psiElement.project
        // Edits below change only this copy, never the file's own PSI tree.
        val root = psiElement.copy() as PsiJavaFile
        val importList = root.importList
        if (importList != null && importList.textLength >= maxImportLengthInChars) {
          // All import statements are deleted before the placeholder is added, so the list holds
          // only the comment.
          importList.deleteChildRange(importList.firstChild, importList.lastChild)
          importList.add(makePlaceholder(importPlaceholderMessage, project))
        }
        root.classes.forEach({
          removeMethodImplementations(project, it)
        })
        return root.text
      }

      is PsiClass -> {
        val project = psiElement.project
        val root = psiElement.copy() as PsiClass
        removeMethodImplementations(project, root)
        return root.text
      }

      else -> {
        return null
      }
    }
  }

  private fun removeMethodImplementations(project: Project, javaClass: PsiClass) {

    javaClass.methods.forEach {
      val codeBlock = it.body
      // The placeholder is 42 characters, so bodies of 42 characters or fewer, braces included,
      // such as "{ return 1; }", stay as they are.
      if (codeBlock != null && methodPlaceholderMessage.length < codeBlock.textLength) {
        codeBlock.deleteChildRange(codeBlock.firstBodyElement, codeBlock.lastBodyElement)
        // The placeholder goes directly after the opening brace, which the deletion kept along
        // with the closing one.
        codeBlock.addAfter(makePlaceholder(methodPlaceholderMessage, project), codeBlock.lBrace)
      }
    }

    // Only member classes are visited; classes declared inside method bodies go away with those
    // bodies.
    javaClass.innerClasses.forEach {
      removeMethodImplementations(project, it)
    }
  }
}
