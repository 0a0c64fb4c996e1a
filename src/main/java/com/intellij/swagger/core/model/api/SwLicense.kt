package com.intellij.swagger.core.model.api

/**
 * The license block of a specification's info.
 */
interface SwLicense : SwModelElement {
    val url: SwLeafElement<String>
}
