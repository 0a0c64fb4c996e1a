/*
 * Models one path entry. The URL string falls back to empty when the leaf's text is null. Its
 * operations are the model elements, expanded from the element itself with an empty path, that are
 * specification HTTP operations; anything else is dropped.
 */
package com.intellij.swagger.core.model.specification

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwElementWithPointer
import com.intellij.swagger.core.model.api.SwHttpOperation
import com.intellij.swagger.core.model.api.SwLeafElement
import com.intellij.swagger.core.model.api.SwUrl

open class SwSpecificationUrl(override val psiPointer: SmartPsiElementPointer<out PsiElement>?) : SwUrl(), SwElementWithPointer {

    override val urlValue: SwLeafElement<String?> get() = findAndGetText(false)

    override val urlString: String get() = urlValue.value.orEmpty()

    override val supportedOperations: List<SwHttpOperation> get() = findAndExpand(*emptyArray<String>()).mapNotNull { SwElementProvider.getModelElement(it) as? SpecificationHttpOperation }

}
