/*
 * Turns a Java PSI class into a ClassContext from its source text, short name, methods, fields and
 * supertype names, adding its usages only on request. Any element that is not a PsiClass yields
 * null.
 */
package com.intellij.ml.llm.java.context

import com.intellij.ml.llm.context.ClassContext
import com.intellij.ml.llm.context.classbuilder.ClassContextBuilder
import com.intellij.ml.llm.java.findUsages
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement

class JavaClassContextBuilder: ClassContextBuilder {

    override fun getClassContext(
        psiElement: PsiElement,
        gatherUsages: Boolean
    ): ClassContext? {
        if (psiElement is PsiClass) {
            val classCode = psiElement.text
            val classShortName = psiElement.name
            val methods = psiElement.methods.toList()
            val fields = psiElement.fields.toList()
            // Supertypes without a qualified name are dropped by mapNotNull, so superClasses can
            // be shorter than supers.
            val superClasses = psiElement.supers.mapNotNull { it.qualifiedName }.toList()
            // The usage search runs only when gatherUsages is true; otherwise usages is an empty
            // list.
            val usages = if (gatherUsages) psiElement.findUsages() else emptyList()
            return ClassContext(
                psiClass = psiElement,
                classCode = classCode,
                classShortName = classShortName,
                methods = methods,
                fields = fields,
                superClasses = superClasses,
                usages = usages
            )
        }
        return null
    }
}
