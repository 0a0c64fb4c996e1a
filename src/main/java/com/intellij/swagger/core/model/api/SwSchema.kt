package com.intellij.swagger.core.model.api

import com.fasterxml.jackson.annotation.JsonCreator
import com.intellij.swagger.core.model.specification.SwSpecificationSchema
import com.intellij.swagger.core.model.specification.SwStringLeafElement

/**
 * A transfer protocol scheme (http, https, ws, wss) a specification is served over.
 */
interface SwSchema : SwModelElement {
    val schemaValue: SwLeafElement<String>

    companion object {
        /**
         * A scheme read from a plain string (a remote specification's schemes); it points at no element.
         */
        @JvmStatic
        @JsonCreator
        fun fromString(schema: String): SwSchema = SwSpecificationSchema(SwStringLeafElement(schema, null)) { null }
    }
}
