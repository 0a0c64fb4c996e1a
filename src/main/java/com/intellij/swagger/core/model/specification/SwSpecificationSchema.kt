package com.intellij.swagger.core.model.specification

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwLazyResolvedElement
import com.intellij.swagger.core.model.api.SwLeafElement
import com.intellij.swagger.core.model.api.SwSchema

/**
 * A scheme known from the index (or a plain string), whose element is looked up on demand.
 */
open class SwSpecificationSchema(
    override val schemaValue: SwLeafElement<String>,
    override val resolver: () -> PsiElement?,
) : SwSchema, SwLazyResolvedElement {
    override fun equals(other: Any?): Boolean = other is SwSchema && other.schemaValue.value == schemaValue.value

    override fun hashCode(): Int = schemaValue.value.hashCode()

    override fun toString(): String = schemaValue.value
}

/**
 * Schemes offered for a specification that declares none.
 */
class SwSchemaPlaceHolder(schema: String) : SwSpecificationSchema(SwStringLeafElement(schema, null), { null }) {
    companion object {
        val allKnown: Array<SwSchema> = arrayOf(SwSchemaPlaceHolder("http"), SwSchemaPlaceHolder("https"))
    }
}
