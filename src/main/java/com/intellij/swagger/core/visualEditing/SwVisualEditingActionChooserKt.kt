/*
 * Picks which kind of node can be inserted at a given model element, or returns null when nothing
 * fits. chooseSuitableActionForElement splits the work by element kind. Synthetic containers go to
 * actionForContainer, which offers a new child of the container. Every other element goes to
 * actionForIndividualElement, which mostly offers a new sibling placed before it. Each result
 * pairs a template with a relative position and passes the element's specification type through
 * unchanged. The checks run in a fixed order, so an element that matches an earlier rule never
 * reaches a later one.
 */
@file:JvmName("SwVisualEditingActionChooserKt")

package com.intellij.swagger.core.visualEditing

import com.intellij.swagger.core.model.api.SwEndpoint
import com.intellij.swagger.core.model.api.SwModelElement
import com.intellij.swagger.core.model.api.SwResponse
import com.intellij.swagger.core.model.api.SwSyntheticContainer
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.swagger.core.model.api.isCallBacksContainer
import com.intellij.swagger.core.model.api.isDefinitionsContainer
import com.intellij.swagger.core.model.api.isExamplesContainer
import com.intellij.swagger.core.model.api.isHeadersContainer
import com.intellij.swagger.core.model.api.isParametersContainer
import com.intellij.swagger.core.model.api.isPathsContainer
import com.intellij.swagger.core.model.api.isRequestBodiesContainer
import com.intellij.swagger.core.model.api.isResponsesContainer
import com.intellij.swagger.core.model.api.isSecuritySchemesContainer
import com.intellij.swagger.core.model.api.isServersContainer
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Callback
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Definition
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Example
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Header
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3RequestBody
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3SecuritySchema
import com.intellij.swagger.core.traverser.SwTreeUtil
import com.intellij.swagger.core.visualEditing.templates.SwLanguageAgnosticTemplateData

/**
 * Dispatches only on whether the element is a synthetic container; a null result means no
 * insertion action fits this element.
 */
fun chooseSuitableActionForElement(modelElement: SwModelElement): SwGutterActionData? =
    when (modelElement) {
        is SwSyntheticContainer -> actionForContainer(modelElement)
        else -> actionForIndividualElement(modelElement)
    }

private fun actionForContainer(place: SwSyntheticContainer): SwGutterActionData? {
    val specificationType = place.specificationType

    // Servers are checked first and are the only container, besides parameters, that uses
    // COLLECTION_CHILD rather than SIMPLE_CHILD.
    if (isServersContainer(place)) {
        return SwGutterActionData(
            SwLanguageAgnosticTemplateData.SERVER,
            SwGenerationRelativePosition.COLLECTION_CHILD,
            specificationType,
        )
    }

    // Parameters can only be added when the container belongs to an endpoint
    if (isParametersContainer(place)) {
        // Without an enclosing endpoint this falls through to the when below, which has no
        // parameters branch, so the result is null unless another container predicate also
        // matches.
        SwTreeUtil.getParentOfType<SwEndpoint>(place.sourcePsi)?.let {
            return SwGutterActionData(
                SwLanguageAgnosticTemplateData.PARAMETER,
                SwGenerationRelativePosition.COLLECTION_CHILD,
                specificationType,
            )
        }
    }

    // The first matching predicate wins; for example, a container passing both isPathsContainer
    // and isResponsesContainer would get URL. The else returns null from the whole function, so no
    // action is built for other containers.
    val templateData = when {
        isExamplesContainer(place) -> SwLanguageAgnosticTemplateData.EXAMPLE
        isHeadersContainer(place) -> SwLanguageAgnosticTemplateData.HEADER
        isPathsContainer(place) -> SwLanguageAgnosticTemplateData.URL
        isResponsesContainer(place) -> SwLanguageAgnosticTemplateData.RESPONSE
        isRequestBodiesContainer(place) -> SwLanguageAgnosticTemplateData.REQUEST_BODY
        isSecuritySchemesContainer(place) -> SwLanguageAgnosticTemplateData.SECURITY_SCHEME
        isDefinitionsContainer(place) -> SwLanguageAgnosticTemplateData.SCHEMA
        isCallBacksContainer(place) -> SwLanguageAgnosticTemplateData.CALLBACK
        else -> return null
    }

    return SwGutterActionData(templateData, SwGenerationRelativePosition.SIMPLE_CHILD, specificationType)
}

/**
 * The two special cases run before the type switch because neither SwUrl nor Openapi3RequestBody
 * appears in it, so either type found outside its matching container ends in null.
 */
private fun actionForIndividualElement(place: SwModelElement): SwGutterActionData? {
    val specificationType = place.specificationType

    // A URL under the paths container gets an endpoint added inside it as SIMPLE_CHILD, not as a
    // sibling.
    if (place is SwUrl && isChildOfContainerNode(place, ::isPathsContainer)) {
        return SwGutterActionData(
            SwLanguageAgnosticTemplateData.ENDPOINT,
            SwGenerationRelativePosition.SIMPLE_CHILD,
            specificationType,
        )
    }

    // A request body gets a sibling request body only when its enclosing synthetic container is
    // the request bodies container.
    if (place is Openapi3RequestBody && isChildOfContainerNode(place, ::isRequestBodiesContainer)) {
        return SwGutterActionData(
            SwLanguageAgnosticTemplateData.REQUEST_BODY,
            SwGenerationRelativePosition.PREVIOUS_SIBLING,
            specificationType,
        )
    }

    // Each type listed here gets a new element of the same kind as its previous sibling, with no
    // check of where the element sits.
    val templateData = when (place) {
        is SwEndpoint -> SwLanguageAgnosticTemplateData.ENDPOINT
        is SwResponse -> SwLanguageAgnosticTemplateData.RESPONSE
        is Openapi3Definition -> SwLanguageAgnosticTemplateData.SCHEMA
        is Openapi3Callback -> SwLanguageAgnosticTemplateData.CALLBACK
        is Openapi3Example -> SwLanguageAgnosticTemplateData.EXAMPLE
        is Openapi3Header -> SwLanguageAgnosticTemplateData.HEADER
        is Openapi3SecuritySchema -> SwLanguageAgnosticTemplateData.SECURITY_SCHEME
        else -> return null
    }

    return SwGutterActionData(templateData, SwGenerationRelativePosition.PREVIOUS_SIBLING, specificationType)
}

/**
 * Checks only the synthetic container that getParentOfType returns for the element's source PSI;
 * when there is none, the result is false.
 */
private fun isChildOfContainerNode(place: SwModelElement, isSuitable: (SwSyntheticContainer) -> Boolean): Boolean =
    SwTreeUtil.getParentOfType<SwSyntheticContainer>(place.sourcePsi)?.let(isSuitable) ?: false
