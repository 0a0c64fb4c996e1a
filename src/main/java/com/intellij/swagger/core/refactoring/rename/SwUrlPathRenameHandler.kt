/*
 * Rename handler for URL path segments in Swagger-like specification files. It is offered only
 * when the file is such a specification and the reference at the editor caret is a
 * UrlSegmentReference. On invoke, each selected element goes through getFakePomTargetOrSelf before
 * the standard PSI element rename runs.
 */
package com.intellij.swagger.core.refactoring.rename

import com.intellij.codeInsight.TargetElementUtil
import com.intellij.microservices.url.references.UrlSegmentReference
import com.intellij.microservices.utils.getFakePomTargetForLastUrlPathReference
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.refactoring.rename.PsiElementRenameHandler
import com.intellij.swagger.core.detectIsSwaggerLikeSpecificationFile
import com.intellij.swagger.core.refactoring.substituteReferenceHolder

internal class SwUrlPathRenameHandler : PsiElementRenameHandler() {
    override fun isAvailableOnDataContext(dataContext: DataContext): Boolean {
        val file = CommonDataKeys.PSI_FILE.getData(dataContext) ?: return false

        return if (detectIsSwaggerLikeSpecificationFile(file)) {
            // Without an editor, or when the reference at the caret is not a URL segment
            // reference, this is false.
            dataContext.getData(CommonDataKeys.EDITOR)?.let { TargetElementUtil.findReference(it) as? UrlSegmentReference } != null
        } else {
            false
        }
    }

    override fun invoke(project: Project, elements: Array<out PsiElement>, dataContext: DataContext?) {
        // The mapping is one to one, so the array passed on keeps the original size and order.
        val newElements = elements.map { getFakePomTargetOrSelf(it) }.toTypedArray()
        super.invoke(project, newElements, dataContext)
    }

    /**
     * Substitutes an element holding url path references with a fake pom target for its last url path reference,
     * falling back to the element itself when there is none.
     */
    private fun getFakePomTargetOrSelf(psiElement: PsiElement): PsiElement {
        val referenceHolderElement = psiElement.substituteReferenceHolder() ?: return psiElement
        // Both fallbacks return the original element rather than the reference holder.
        return referenceHolderElement.getFakePomTargetForLastUrlPathReference() ?: psiElement
    }
}
