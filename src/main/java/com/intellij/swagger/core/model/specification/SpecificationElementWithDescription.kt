/*
 * Gives any meta holder a description read from its provider's DESCRIPTION key.
 */
package com.intellij.swagger.core.model.specification

import com.intellij.swagger.core.model.api.SwLeafElement
import com.intellij.swagger.core.model.api.SwMetaHolder

/**
 * An element with a `description` key.
 */
interface SpecificationElementWithDescription : SwMetaHolder {
    /**
     * Read again on each access; nothing is stored.
     */
    val description: SwLeafElement<String>
        get() = findAndGetText(true, SwPathsProvider::DESCRIPTION)
}
