/*
 * Works out which sub-schema of the specification's own JSON schema a referenced fragment belongs
 * to, and builds a small JSON patch that points at it.
 * inheritSecondarySpecificationTypeFromCurrentFileConsideringLocation takes the nearest model
 * element above the reference and picks a mapper by its specification family. Each mapper chooses
 * a schema pointer from the element's type; failing that, it uses the enclosing synthetic
 * container. The result is wrapped in a SecondarySpecificationPart, whose partSchemaId
 * createDynamicSchemaPatchFor later turns into a "$ref" object. Top-level schemas get an empty id,
 * so they produce no patch.
 */
package com.intellij.swagger.core.model

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.databind.node.TextNode
import com.intellij.psi.PsiElement
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.SwSpecificationType.OpenAPI30Family
import com.intellij.swagger.core.SwSpecificationType.OpenAPI31Family
import com.intellij.swagger.core.SwSpecificationType.Openapi31SecondarySpecificationPart
import com.intellij.swagger.core.SwSpecificationType.Openapi3SecondarySpecificationPart
import com.intellij.swagger.core.SwSpecificationType.SecondarySpecificationPart
import com.intellij.swagger.core.SwSpecificationType.Swagger2Family
import com.intellij.swagger.core.SwSpecificationType.Swagger2SecondarySpecificationPart
import com.intellij.swagger.core.model.api.SwDefinition
import com.intellij.swagger.core.model.api.SwHttpOperation
import com.intellij.swagger.core.model.api.SwMediaType
import com.intellij.swagger.core.model.api.SwModelElement
import com.intellij.swagger.core.model.api.SwParameter
import com.intellij.swagger.core.model.api.SwResponse
import com.intellij.swagger.core.model.api.SwSyntheticContainer
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.swagger.core.model.api.isCallBacksContainer
import com.intellij.swagger.core.model.api.isComponentsContainer
import com.intellij.swagger.core.model.api.isDefinitionsContainer
import com.intellij.swagger.core.model.api.isExamplesContainer
import com.intellij.swagger.core.model.api.isHeadersContainer
import com.intellij.swagger.core.model.api.isLinksContainer
import com.intellij.swagger.core.model.api.isParametersContainer
import com.intellij.swagger.core.model.api.isPathsContainer
import com.intellij.swagger.core.model.api.isRequestBodiesContainer
import com.intellij.swagger.core.model.api.isResponsesContainer
import com.intellij.swagger.core.model.api.isSecuritySchemesContainer
import com.intellij.swagger.core.model.specification.SpecificationObjectSchema
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Callback
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Example
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Header
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Link
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3RequestBody
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3SecuritySchema
import com.intellij.swagger.core.traverser.SwTreeUtil

/**
 * Interpolating DOLLAR yields a literal dollar sign; writing "$defs" directly in a Kotlin string
 * would be read as a template for a variable named defs.
 */
private const val DOLLAR = "$"
/**
 * Pointers under "#/definitions/" serve Swagger 2 and OpenAPI 3.0 parts. The _31 variants use
 * "$defs" and mostly hyphenated names; for example, PATH_ITEM_31 expands to "#/$defs/path-item".
 */
private const val PATH_ITEM = "#/definitions/pathItem"
private const val ENDPOINT = "#/definitions/operation"
private const val DEFINITION = "#/definitions/definition"
private const val RESPONSE = "#/definitions/response"
private const val PARAMETER = "#/definitions/parameter"
private const val COMPONENTS = "#/definitions/component"
private const val REQUEST_BODY = "#/definitions/requestBody"
private const val CALLBACK = "#/definitions/callback"
private const val EXAMPLE = "#/definitions/example"
private const val HEADER = "#/definitions/header"
private const val LINK = "#/definitions/link"
private const val SECURITY_SCHEMA = "#/definitions/securitySchema"
private const val SCHEMA = "#/definitions/schema"
/**
 * The media type pointer has three spellings: MIME_TYPE for Swagger 2, MIME_TYPE_30 for OpenAPI
 * 3.0 and MIME_TYPE_31 for OpenAPI 3.1.
 */
private const val MIME_TYPE = "#/definitions/mimeType"
private const val MIME_TYPE_30 = "#/definitions/mediaType"
private const val MIME_TYPE_31 = "#/definitions/media-type"
private const val PATH_ITEM_31 = "#/${DOLLAR}defs/path-item"
private const val ENDPOINT_31 = "#/${DOLLAR}defs/operation"
private const val RESPONSE_31 = "#/${DOLLAR}defs/response"
private const val PARAMETER_31 = "#/${DOLLAR}defs/parameter"
private const val COMPONENTS_31 = "#/${DOLLAR}defs/components"
private const val REQUEST_BODY_31 = "#/${DOLLAR}defs/request-body"
private const val CALLBACK_31 = "#/${DOLLAR}defs/callbacks"
private const val EXAMPLE_31 = "#/${DOLLAR}defs/example"
private const val HEADER_31 = "#/${DOLLAR}defs/header"
private const val LINK_31 = "#/${DOLLAR}defs/link"
private const val SECURITY_SCHEMA_31 = "#/${DOLLAR}defs/security-schema"

/**
 * Returns null for any type that is not a secondary part, and also for a part whose partSchemaId
 * is blank.
 */
fun createDynamicSchemaPatchFor(specificationType: SwSpecificationType): JsonNode? {
  if (specificationType !is SecondarySpecificationPart) return null
  return createJsonPatch(specificationType.partSchemaId)
}

private fun createJsonPatch(rootComponentId: String): JsonNode? {
  // Top-level parts are built with an empty id, so this check makes them yield no patch.
  if (rootComponentId.isBlank()) {
    return null
  }
  else {
    // For "#/definitions/operation" this builds {"$ref": "#/definitions/operation", "~properties":
    // {}}, with the keys in insertion order and an empty object under "~properties".
    val childNodes = mutableMapOf<String, JsonNode>().apply {
      put("${DOLLAR}ref", TextNode(rootComponentId))
      put("~properties", ObjectNode(JsonNodeFactory.instance))
    }
    return ObjectNode(JsonNodeFactory.instance, childNodes)
  }
}

/**
 * Returns UNKNOWN when no model element is found or its family is not Swagger 2, OpenAPI 3.0 or
 * OpenAPI 3.1; otherwise returns the family's secondary part type.
 */
fun inheritSecondarySpecificationTypeFromCurrentFileConsideringLocation(
  elementWithReference: PsiElement,
  isTopLevelSchema: Boolean,
): SwSpecificationType {
  // Only the first result of getParents is examined. If it is not an SwModelElement, the search
  // stops there instead of climbing further.
  val containingModelElement = SwTreeUtil.getParents(elementWithReference)
                                 .firstOrNull() as? SwModelElement
                               ?: return SwSpecificationType.UNKNOWN

  // The else branch catches every family other than the three handled here.
  return when (containingModelElement.specificationType) {
    is Swagger2Family ->
      mapSwaggerNodes(containingModelElement, elementWithReference, isTopLevelSchema)
    is OpenAPI30Family ->
      mapOpenapi30Nodes(containingModelElement, elementWithReference, isTopLevelSchema)
    is OpenAPI31Family ->
      mapOpenapi31Nodes(containingModelElement, elementWithReference, isTopLevelSchema)
    else -> SwSpecificationType.UNKNOWN
  }
}

private fun mapOpenapi31Nodes(modelElement: SwModelElement,
                              elementWithReference: PsiElement,
                              isTopLevelSchema: Boolean): SwSpecificationType {
  // A top-level schema gets an empty part id, which createJsonPatch later turns into a null patch.
  if (isTopLevelSchema) return Openapi31SecondarySpecificationPart("")
  // Branches are tried top to bottom and the first match wins, so order decides for an element
  // that implements several of these types. An unmatched element falls back to its nearest
  // synthetic container ancestor, and a null from either container path becomes UNKNOWN.
  val partSchemaId: String = when {
    modelElement is SwUrl -> PATH_ITEM_31
    modelElement is SwHttpOperation -> ENDPOINT_31
    modelElement is SpecificationObjectSchema -> SCHEMA
    modelElement is Openapi3Callback -> CALLBACK
    modelElement is Openapi3RequestBody -> REQUEST_BODY
    modelElement is Openapi3Example -> EXAMPLE
    modelElement is Openapi3Header -> HEADER
    modelElement is Openapi3Link -> LINK
    modelElement is Openapi3SecuritySchema -> SECURITY_SCHEMA
    modelElement is SwParameter -> PARAMETER_31
    modelElement is SwMediaType -> MIME_TYPE_31
    modelElement is SwSyntheticContainer -> mapNewSchemaContainerNode(modelElement)
    else -> guessNewPartSchemaByContainerNode(elementWithReference)
  } ?: return SwSpecificationType.UNKNOWN

  // Reached only with a non-null pointer from the when above.
  return SwSpecificationType.Openapi31SecondarySpecificationPart(partSchemaId)
}

private fun mapOpenapi30Nodes(modelElement: SwModelElement,
                              elementWithReference: PsiElement,
                              isTopLevelSchema: Boolean,
): SwSpecificationType {
  // Same early exit as the 3.1 mapper: top-level schemas carry an empty id.
  if (isTopLevelSchema) return Openapi3SecondarySpecificationPart("")
  // Checks the same type order as the 3.1 mapper, but uses "#/definitions/" pointers and the old
  // container mapping shared with Swagger 2.
  val partSchemaId: String = when {
    modelElement is SwUrl -> PATH_ITEM
    modelElement is SwHttpOperation -> ENDPOINT
    modelElement is SpecificationObjectSchema -> SCHEMA
    modelElement is Openapi3Callback -> CALLBACK
    modelElement is Openapi3RequestBody -> REQUEST_BODY
    modelElement is Openapi3Example -> EXAMPLE
    modelElement is Openapi3Header -> HEADER
    modelElement is Openapi3Link -> LINK
    modelElement is Openapi3SecuritySchema -> SECURITY_SCHEMA
    modelElement is SwParameter -> PARAMETER
    modelElement is SwMediaType -> MIME_TYPE_30
    modelElement is SwSyntheticContainer -> mapOldSchemaContainerNode(modelElement)
    else -> guessOldPartSchemaByContainerNode(elementWithReference)
  } ?: return SwSpecificationType.UNKNOWN

  return Openapi3SecondarySpecificationPart(partSchemaId)
}

private fun mapSwaggerNodes(modelElement: SwModelElement,
                            elementWithReference: PsiElement,
                            isTopLevelSchema: Boolean
): SwSpecificationType {
  // A top-level Swagger 2 schema also gets an empty id and therefore no patch.
  if (isTopLevelSchema) return Swagger2SecondarySpecificationPart("")
  // SwResponse is tested first, and only these six model types are recognised here. Any other
  // element, including OpenAPI 3 types, goes through the container lookup.
  val partSchemaId: String = when {
    modelElement is SwResponse -> RESPONSE
    modelElement is SwUrl -> PATH_ITEM
    modelElement is SwHttpOperation -> ENDPOINT
    modelElement is SwParameter -> PARAMETER
    modelElement is SwDefinition -> DEFINITION
    modelElement is SwMediaType -> MIME_TYPE
    modelElement is SwSyntheticContainer -> mapOldSchemaContainerNode(modelElement)
    else -> guessOldPartSchemaByContainerNode(elementWithReference)
  } ?: return SwSpecificationType.UNKNOWN

  return Swagger2SecondarySpecificationPart(partSchemaId)
}


/**
 * Maps a virtual node to specification model based on its path.
 */
private fun guessNewPartSchemaByContainerNode(element: PsiElement): String? {
  // The nearest SwSyntheticContainer ancestor decides the pointer; if there is none, null is
  // returned and the caller reports UNKNOWN.
  val containerNode = SwTreeUtil.getParentOfType(element, SwSyntheticContainer::class.java, true)
                      ?: return null

  return mapNewSchemaContainerNode(containerNode)
}

/**
 * Counterpart of the new-schema lookup, used by both the Swagger 2 and OpenAPI 3.0 mappers.
 */
private fun guessOldPartSchemaByContainerNode(element: PsiElement): String? {
  val containerNode = SwTreeUtil.getParentOfType(element, SwSyntheticContainer::class.java, true)
                      ?: return null

  return mapOldSchemaContainerNode(containerNode)
}

/**
 * Predicates are evaluated in order and the first true one wins; a container matching none of them
 * yields null. For example, a paths container maps to "#/definitions/pathItem".
 */
private fun mapOldSchemaContainerNode(containerNode: SwSyntheticContainer): String? {
  return when {
    isPathsContainer(containerNode) -> PATH_ITEM
    isResponsesContainer(containerNode) -> RESPONSE
    isParametersContainer(containerNode) -> PARAMETER
    isComponentsContainer(containerNode) -> COMPONENTS
    isRequestBodiesContainer(containerNode) -> REQUEST_BODY
    isCallBacksContainer(containerNode) -> CALLBACK
    isExamplesContainer(containerNode) -> EXAMPLE
    isHeadersContainer(containerNode) -> HEADER
    isLinksContainer(containerNode) -> LINK
    isSecuritySchemesContainer(containerNode) -> SECURITY_SCHEMA
    // Definitions containers are checked last and map to DEFINITION, unlike the 3.1 mapping, which
    // sends them to COMPONENTS_31.
    isDefinitionsContainer(containerNode) -> DEFINITION
    else -> null
  }
}

/**
 * Produces "$defs" pointers for OpenAPI 3.1 and returns null when no container predicate matches.
 */
private fun mapNewSchemaContainerNode(containerNode: SwSyntheticContainer): String? {
  return when {
    isPathsContainer(containerNode) -> PATH_ITEM_31
    isResponsesContainer(containerNode) -> RESPONSE_31
    isParametersContainer(containerNode) -> PARAMETER_31
    isComponentsContainer(containerNode) -> COMPONENTS_31
    // Definitions containers share the components pointer here, so both resolve to
    // "#/$defs/components".
    isDefinitionsContainer(containerNode) -> COMPONENTS_31
    isRequestBodiesContainer(containerNode) -> REQUEST_BODY_31
    isCallBacksContainer(containerNode) -> CALLBACK_31
    isExamplesContainer(containerNode) -> EXAMPLE_31
    isHeadersContainer(containerNode) -> HEADER_31
    isLinksContainer(containerNode) -> LINK_31
    isSecuritySchemesContainer(containerNode) -> SECURITY_SCHEMA_31
    else -> null
  }
}
