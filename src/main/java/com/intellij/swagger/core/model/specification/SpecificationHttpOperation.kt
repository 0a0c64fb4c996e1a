/*
 * Models an HTTP operation of a specification by reading values from its PSI on demand, so each
 * getter recomputes its value on every access. The deprecated flag, parameters and responses are
 * looked up through SwPathsProvider paths. The URL is read from the nearest enclosing SwUrl node.
 */
package com.intellij.swagger.core.model.specification

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwElementWithPointer
import com.intellij.swagger.core.model.api.SwHttpOperation
import com.intellij.swagger.core.model.api.SwLeafElement
import com.intellij.swagger.core.model.api.SwParameter
import com.intellij.swagger.core.model.api.SwResponse
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.swagger.core.traverser.SwTreeUtil

abstract class SpecificationHttpOperation(
    override val psiPointer: SmartPsiElementPointer<out PsiElement>?
) : SpecificationElementWithDescription, SwHttpOperation, SwElementWithPointer {
    /**
     * Looks up the DEPRECATED entry and wraps it as a leaf, passing false to wrapToLeafElement.
     */
    override val isDeprecated: SwLeafElement<Boolean>
        get() = findAndGetText(true, SwPathsProvider::DEPRECATED).wrapToLeafElement(false)

    /**
     * Walks up from sourcePsi to the nearest SwUrl; if none is found, the result is an empty
     * string rather than null.
     */
    override val url: String
        get() = SwTreeUtil.getParentOfType(sourcePsi, SwUrl::class.java, false)?.urlString.orEmpty()

    // Only string leaves carry a value that can be normalized to upper case
    override val httpMethod: SwLeafElement<String>
        get() = findAndGetText(false).let {
            // For example, "get" becomes "GET".
            if (it is SwStringLeafElement) it.transformValue { httpMethodString -> httpMethodString.uppercase() } else it
        }

    /**
     * mapNotNull drops expanded entries that yield no typed model, so the list can be shorter than
     * the source.
     */
    override val parameters: List<SwParameter>
        get() = findAndExpand(SwPathsProvider::PARAMETERS)
            .mapNotNull { SwElementProvider.getTypedModelElement<SpecificationParameter>(it) }

    override val responses: List<SwResponse>
        get() = findAndExpand(SwPathsProvider::RESPONSES)
            .mapNotNull { SwElementProvider.getTypedModelElement<SpecificationResponse>(it) }
}
