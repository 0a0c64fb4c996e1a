package com.intellij.swagger.core.model.api

import com.fasterxml.jackson.annotation.JsonCreator
import com.intellij.swagger.core.model.specification.light.SwLazyResolvedUrl

/**
 * A path of the specification and the operations it supports.
 */
abstract class SwUrl : SwModelElement {
    abstract val urlValue: SwLeafElement<String?>

    abstract val urlString: String

    abstract val supportedOperations: List<SwHttpOperation>

    companion object {
        /**
         * A URL read from a plain string (a remote specification's base path); it points at no element.
         */
        @JvmStatic
        @JsonCreator
        fun fromString(urlString: String): SwUrl = SwLazyResolvedUrl(urlString) { null }
    }
}
