package com.intellij.swagger.core.model.api

import com.fasterxml.jackson.annotation.JsonCreator
import com.intellij.swagger.core.model.specification.SwLightSpecificationAuthority
import com.intellij.swagger.core.model.specification.SwStringLeafElement

/**
 * A host (with port) a specification is served on.
 */
interface SwAuthority : SwModelElement {
    val authorityValue: SwLeafElement<String>

    companion object {
        /**
         * An authority read from a plain string (a remote specification's host); it points at no element.
         */
        @JvmStatic
        @JsonCreator
        fun fromString(authority: String): SwAuthority = SwLightSpecificationAuthority(SwStringLeafElement(authority, null)) { null }
    }
}
