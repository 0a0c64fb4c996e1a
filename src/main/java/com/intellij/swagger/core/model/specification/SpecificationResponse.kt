/*
 * Models a response object in the specification. Its owning HTTP operation is found by walking up
 * the tree from its source PSI, and its HTTP code is read as a text leaf.
 */
package com.intellij.swagger.core.model.specification

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.model.api.SwElementWithPointer
import com.intellij.swagger.core.model.api.SwHttpOperation
import com.intellij.swagger.core.model.api.SwLeafElement
import com.intellij.swagger.core.model.api.SwResponse
import com.intellij.swagger.core.traverser.SwTreeUtil

abstract class SpecificationResponse(psiPointer: SmartPsiElementPointer<out PsiElement>) : SpecificationObjectDefinition(psiPointer), SwResponse, SwElementWithPointer {

    /**
     * Null when no enclosing element of the operation type is found.
     */
    override val hostHttpOperation: SwHttpOperation? get() = SwTreeUtil.getParentOfType(sourcePsi, SwHttpOperation::class.java, false)

    /**
     * The code stays a string leaf and is not parsed to a number.
     */
    override val httpCode: SwLeafElement<String> get() = findAndGetText(false)

}
