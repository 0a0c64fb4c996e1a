package com.intellij.swagger.core.model.specification

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwElementWithPointer
import com.intellij.swagger.core.model.api.SwHttpOperation
import com.intellij.swagger.core.model.api.SwLeafElement
import com.intellij.swagger.core.model.api.SwUrl

open class SwSpecificationUrl(override val psiPointer: SmartPsiElementPointer<out PsiElement>?) : SwUrl(), SwElementWithPointer {

    /**
     * The URL text comes from this element's own found text, with false passed.
     */
    override fun getUrlValue(): SwLeafElement<String> = findAndGetText(false)

    override fun getUrlString(): String = urlValue.value

    /**
     * With no path segments every child is expanded; only children that map to specification HTTP
     * operations are kept.
     */
    override fun getSupportedOperations(): List<SwHttpOperation> = findAndExpand(*emptyArray<String>()).mapNotNull { SwElementProvider.getModelElement(it) as? SpecificationHttpOperation }

}
