/*
 * Builds prompt text for a class by editing a copy of it, leaving the original class unchanged.
 * Field initializers and the bodies of methods without @Override are removed; if the copy still
 * counts more than 2000 tokens, @Override bodies are removed too. The copy and its references to
 * its old name are then renamed, and the original file's package statement is prepended. Reads run
 * in readAction and edits in writeAction.
 */
package com.intellij.ml.llm.java.refactorings

import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.writeAction
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiJavaCodeReferenceElement
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.util.PsiTreeUtil

object ClassContextCollector {
    suspend fun createContextPrompt(clazz: PsiClass, newClassName: String): String {
        val classCopy = writeAction { clazz.copy() as PsiClass }

        writeAction {
            clearClass(classCopy)
        }

        val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()
        // Counted after the first pass, so a copy that drops from 2500 to 1800 tokens keeps its
        // @Override bodies.
        if (readAction { tokenizer.count(classCopy.text) } > 2000) {
            writeAction {
                clearOverrideMethods(classCopy)
            }
        }

        // Read from the original file, giving the statement plus a blank line, or an empty string
        // when there is none.
        val packageStatement = readAction { (clazz.containingFile as? PsiJavaFile)?.packageStatement?.text?.let { "$it\n\n" } ?: "" }
        // Captured before the rename so that the references still match; it is empty when the
        // class has no name identifier.
        val oldName = readAction { classCopy.identifyingElement?.text.orEmpty() }

        writeAction {
            // Update name of the class in context
            PsiTreeUtil.findChildrenOfAnyType(classCopy, false, PsiJavaCodeReferenceElement::class.java)
                .filter { it.referenceName == oldName }
                .forEach { it.handleElementRename(newClassName) }
            classCopy.setName(newClassName)
        }

        return readAction { packageStatement + classCopy.text }
    }

    private fun clearClass(classCopy: PsiClass) {
        // Clear class except declarations
        classCopy.fields.forEach {
            it.initializer?.delete()
        }
        classCopy.methods.filter {
            // Bodies of @Override methods survive this pass and are dropped only by
            // clearOverrideMethods.
            !it.modifierList.hasAnnotation(Override::class.java.name)
        }.forEach {
            it.body?.delete()
        }
        // Nested classes are cleared recursively.
        classCopy.innerClasses.forEach { clearClass(it) }
    }

    private fun clearOverrideMethods(classCopy: PsiClass) {
        classCopy.methods.filter {
            it.modifierList.hasAnnotation(Override::class.java.name)
        }.forEach {
            it.body?.delete()
        }
        classCopy.innerClasses.forEach { clearOverrideMethods(it) }
    }
}
