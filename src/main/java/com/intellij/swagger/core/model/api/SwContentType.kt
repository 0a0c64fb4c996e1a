package com.intellij.swagger.core.model.api

/**
 * A content type given as a value (an encoding's contentType).
 */
interface SwContentType : SwModelElement {
    val typeValue: SwLeafElement<String>?
}
