/*
 * Maps a PSI element in a YAML or JSON specification to a typed SwModelElement by finding where
 * that element sits in the bundled schema chosen for the file's detected specification type.
 * getModelElement asks getOrComputeMeta for the element's ElementSchemaMeta. That value is cached
 * on the PSI element and dropped when the project's YAML/JSON modification tracker changes.
 * getElementMeta computes it by locating the element with JsonLikePsiWalker and resolving that
 * position with JsonSchemaResolver. The first resolved schema pointer is then looked up in three
 * read-only pointer-to-builder tables, and the chosen lambda is called with the file's
 * SwElementsFactory and the element.
 */
package com.intellij.swagger.core.meta

import com.intellij.openapi.components.service
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.swagger.core.detectSpecificationType
import com.intellij.swagger.core.getYamlJsonModificationTracker
import com.intellij.swagger.core.index.getVirtualFileFromUserData
import com.intellij.swagger.core.model.SwSpecificationSchemaStorage
import com.intellij.swagger.core.model.api.SwModelElement
import com.jetbrains.jsonSchema.extension.JsonLikePsiWalker
import com.jetbrains.jsonSchema.impl.JsonSchemaObject
import com.jetbrains.jsonSchema.impl.JsonSchemaResolver
import org.jetbrains.yaml.psi.YAMLKeyValue

/**
 * A stateless singleton whose only data are the three immutable builder tables, so it can be
 * called from any caller without setup or ordering.
 */
object SwElementProvider {
  /**
   * Holds every schema object the resolver matched for one PSI position. Only the first one picks
   * the builder, while equality looks at the whole set of pointers, so the order of alternatives
   * matters for lookup but not for comparison.
   */
  class ElementSchemaMeta(val alternativeSchemaObjects: Collection<JsonSchemaObject>) {
    /**
     * The pointer of the first alternative is the one getModelElement looks up. An empty
     * collection gives an empty string here instead of null.
     */
    val resolvedObjectCoordinates: String
      get() = alternativeSchemaObjects.firstOrNull()?.pointer.orEmpty()
    /**
     * Duplicate pointers collapse in the set. For example, alternatives with pointers A, B, A give
     * the set {A, B}.
     */
    val allPossibleCoordinates: Set<String>
      get() = alternativeSchemaObjects.map { it.pointer }.toSet()

    /**
     * Compares only the pointer sets, not the schema objects themselves. Anything that is not an
     * ElementSchemaMeta, including null, is unequal. For example, metas built from [A, B] and [B,
     * A, A] are equal even though their primary targets differ.
     */
    override fun equals(other: Any?): Boolean {
      (other as? ElementSchemaMeta)?.allPossibleCoordinates?.let { otherCoordinates ->
        val thisCoordinates = allPossibleCoordinates
        // A matching size plus containsAll is set equality, because both sides are sets without
        // duplicates.
        return thisCoordinates.size == otherCoordinates.size && thisCoordinates.containsAll(otherCoordinates)
      }
      // Reached only when the cast fails, because the let block returns from the method whenever
      // other is an ElementSchemaMeta.
      return false
    }

    /**
     * Derived from the same pointer set as equals, so equal metas always share a hash code.
     */
    override fun hashCode(): Int {
      // The set is rebuilt from the alternatives on every call, so hashing costs one pass over
      // alternativeSchemaObjects.
      return allPossibleCoordinates.hashCode()
    }

    /**
     * A readable dump of the primary pointer and the full pointer set, meant for logs or debugging
     * output.
     */
    override fun toString(): String {
      // trimIndent strips the common leading indentation from the raw string, so the output lines
      // start at the left margin apart from the nested list markers.
      return """
        Swagger element metadata: 
          - Primary target: $resolvedObjectCoordinates 
          - All available targets: $allPossibleCoordinates
      """.trimIndent()
    }
  }

  /** Key means JsonPointer of Swagger JSON Schema. */
  private val baseCoordinatesToBuilders: Map<String, (SwElementsFactory, PsiElement) -> SwModelElement> = mapOf(
    "/" to { factory, element -> factory.createRootModelElement(element.containingFile.originalFile) },
    // PATH
    "/properties/paths" to { elementsFactory, element -> elementsFactory.createPathsModelElement(element) },
    "/properties/definitions" to
        { elementsFactory, element -> elementsFactory.createDefinitionsModelElement(element) },
    "/properties/parameters" to
        { elementsFactory, element -> elementsFactory.createParametersModelElement(element) },
    // RESPONSES
    "/properties/responses" to
        { elementsFactory, element -> elementsFactory.createResponsesObjectModelElement(element) },
    // COMPONENTS
    "/properties/components" to
        { elementsFactory, element -> elementsFactory.createComponentsModelElement(element) },
    "/definitions/components/properties/schemas" to
        { elementsFactory, element -> elementsFactory.createComponentSchemasModelElement(element) },
    "/definitions/components/properties/responses" to
        { elementsFactory, element -> elementsFactory.createComponentResponsesModelElement(element) },
    "/definitions/components/properties/parameters" to
        { elementsFactory, element -> elementsFactory.createComponentParametersModelElement(element) },
    "/definitions/components/properties/requestBodies" to
        { elementsFactory, element -> elementsFactory.createComponentRequestBodiesModelElement(element) },
    "/definitions/operation/properties/responses" to
        { elementsFactory, element -> elementsFactory.createOperationResponsesModelElement(element) },
    "/definitions/components/properties/callbacks" to
        { elementsFactory, element -> elementsFactory.createComponentCallbacksModelElement(element) },
    "/definitions/operation/properties/callbacks" to
        { elementsFactory, element -> elementsFactory.createOperationCallbacksModelElement(element) },
    "/definitions/components/properties/examples" to
        { elementsFactory, element -> elementsFactory.createComponentExamplesModelElement(element) },
    "/definitions/components/properties/headers" to
        { elementsFactory, element -> elementsFactory.createComponentHeadersModelElement(element) },
    "/definitions/components/properties/links" to
        { elementsFactory, element -> elementsFactory.createComponentLinksModelElement(element) },
    "/definitions/components/properties/securitySchemes" to
        { elementsFactory, element -> elementsFactory.createComponentSecuritySchemesModelElement(element) },
    "/definitions/operation/properties/parameters" to
        { elementsFactory, element -> elementsFactory.createOperationParametersModelElement(element) },
    "/definitions/callbackOrReference/0" to
        { elementsFactory, element -> elementsFactory.createCallbackModelElement(element) },
    "/definitions/exampleOrReference/0" to
        { elementsFactory, element -> elementsFactory.createExampleModelElement(element) },
    "/definitions/headerOrReference/0" to
        { elementsFactory, element -> elementsFactory.createHeaderModelElement(element) },
    "/definitions/linkOrReference/0" to
        { elementsFactory, element -> elementsFactory.createLinkModelElement(element) },
    "/definitions/securitySchemeOrReference/0" to
        { elementsFactory, element -> elementsFactory.createSecuritySchemeModelElement(element) },
    // INFO
    "/properties/info" to
        { elementsFactory, element -> elementsFactory.createInfoModelElement(element) },
    "/definitions/info/properties/contact" to
        { elementsFactory, element -> elementsFactory.createContactModelElement(element) },
    "/definitions/info/properties/license" to
        { elementsFactory, element -> elementsFactory.createLicenseModelElement(element) },
    // REQUEST BODY
    "/definitions/requestBodyOrReference/0" to
        { elementsFactory, element -> elementsFactory.createRequestBodyModelElement(element) },
    "/definitions/requestBody" to
        { elementsFactory, element -> elementsFactory.createRequestBodyModelElement(element) },
    // pathItem[get/post/put/head/delete/patch/options]
    "/definitions/pathItem/properties/get" to
        { elementsFactory, element -> elementsFactory.createGetOperationModelElement(element) },
    "/definitions/pathItem/properties/post" to
        { elementsFactory, element -> elementsFactory.createPostOperationModelElement(element) },
    "/definitions/pathItem/properties/put" to
        { elementsFactory, element -> elementsFactory.createPutOperationModelElement(element) },
    "/definitions/pathItem/properties/head" to
        { elementsFactory, element -> elementsFactory.createHeadOperationModelElement(element) },
    "/definitions/pathItem/properties/delete" to
        { elementsFactory, element -> elementsFactory.createDeleteOperationModelElement(element) },
    "/definitions/pathItem/properties/patch" to
        { elementsFactory, element -> elementsFactory.createPatchOperationModelElement(element) },
    "/definitions/pathItem/properties/options" to
        { elementsFactory, element -> elementsFactory.createOptionsOperationModelElement(element) },
    // pathsObject pathItem
    "/definitions/paths/patternProperties/^/" to
        { elementsFactory, element -> elementsFactory.createPathModelElement(element) },
    // BASE PATH
    "/properties/basePath" to
        { elementsFactory, element -> elementsFactory.createBasePathModelElement(element) },
    "/definitions/callback/patternProperties/^" to
        { elementsFactory, element -> elementsFactory.createCallbackModelElement(element) },
    "/definitions/schemesList/items" to
        { elementsFactory, element -> elementsFactory.createSchemeModelElement(element) },
    "/properties/host" to
        { elementsFactory, element -> elementsFactory.createHostModelElement(element) },
    "/definitions/mediaTypeList/items" to
        { elementsFactory, element -> elementsFactory.createMediaTypeModelElement(element) },
    "/definitions/mediaTypes/additionalProperties" to
        { elementsFactory, element -> elementsFactory.createGenericMediaTypeModelElement(element) },
    // SCHEMAS
    "/definitions/definitions/additionalProperties" to
        { elementsFactory, element -> elementsFactory.createSchemaModelElement(element) },
    "/definitions/schemaOrReference/0" to
        { elementsFactory, element -> elementsFactory.createSchemaModelElement(element) },
    // RESPONSE
    "/definitions/responseDefinitions/additionalProperties" to
        { elementsFactory, element -> elementsFactory.createResponseModelElement(element) },
    "/definitions/responseValue/0" to
        { elementsFactory, element -> elementsFactory.createResponseModelElement(element) },
    "/definitions/responseOrReference/0" to
        { elementsFactory, element -> elementsFactory.createResponseModelElement(element) },
    // PARAMETER
    "/definitions/parameter/0" to
        { elementsFactory, element -> elementsFactory.createParameterSwModelElement(element) },
    "/definitions/parameterOrReference/0" to
        { elementsFactory, element -> elementsFactory.createParameterOrReferenceModelElement(element) },
    // Parametrized object
    "/definitions/schema/properties/properties/additionalProperties" to
        { factory, element -> factory.createParametrizedObject(element) },
    // BODY PARAMETER
    "/definitions/bodyParameter/properties/schema" to
        { elementsFactory, element -> elementsFactory.createBodyParameterSwModelElement(element) },
    "/properties/servers/items" to
        { elementsFactory, element -> elementsFactory.createServerModelElement(element) },
    "/definitions/encoding/properties/contentType" to
        { elementsFactory, element -> elementsFactory.createEncodingContentTypeModelElement(element) },
    "/definitions/serverVariable" to
        { elementsFactory, element -> elementsFactory.createServerVariableModelElement(element) },
    "/definitions/serverVariables/additionalProperties" to
        { elementsFactory, element -> elementsFactory.createServerVariableModelElement(element) }
  )

  /**
   * Builders for OpenAPI 3.1 schema pointers, consulted only when the base table has no entry for
   * a pointer. Keys must equal the resolver's pointer text exactly, including regex segments such
   * as the patternProperties keys, which are matched as plain strings and not as patterns. Several
   * "-or-reference/0" and oneOf/allOf/anyOf item keys all fall back to the generic
   * createAnySchemaTypeElementModel builder. Both license alternatives, /0 and /1, share one
   * builder.
   */
  private val openapi31CoordinatesToBuilders: Map<String, (SwElementsFactory, PsiElement) -> SwModelElement> = mapOf(
    // INFO MODEL
    "/0" to { elementsFactory, element -> elementsFactory.createInfoModelElement(element) },
    "/properties/servers" to { factory, element -> factory.createServersModelElement(element) },

    // OPERATION MODEL
    "/definitions/path-item/properties/get" to
        { elementsFactory, psiElement -> elementsFactory.createGetOperation31ModelElement(psiElement) },
    "/definitions/path-item/properties/post" to
        { elementsFactory, psiElement -> elementsFactory.createPostOperation31ModelElement(psiElement) },
    "/definitions/path-item/properties/put" to
        { elementsFactory, psiElement -> elementsFactory.createPutOperation31ModelElement(psiElement) },
    "/definitions/path-item/properties/head" to
        { elementsFactory, psiElement -> elementsFactory.createHeadOperation31ModelElement(psiElement) },
    "/definitions/path-item/properties/delete" to
        { elementsFactory, psiElement -> elementsFactory.createDeleteOperation31ModelElement(psiElement) },
    "/definitions/path-item/properties/patch" to
        { elementsFactory, psiElement -> elementsFactory.createPatchOperation31ModelElement(psiElement) },
    "/definitions/path-item/properties/options" to
        { elementsFactory, psiElement -> elementsFactory.createOptionsOperation31ModelElement(psiElement) },
    "/definitions/path-item/patternProperties/^(get|put|post|delete|options|head|patch|trace)$" to
        { factory, element -> factory.createCustomOperation31ModelElement(element) },

    "/definitions/components/properties/responses/additionalProperties" to
        { factory, element -> factory.createComponentResponses31ModelElement(element) },

    // RESPONSE MODEL
    "/definitions/responses/patternProperties/^[1-5](?:[0-9]{2}|XX)$" to
        { factory, element -> factory.createResponse31ModelElement(element) },

    "/definitions/components/properties/callbacks/additionalProperties" to
        { element, psiElement -> element.createComponentCallback31ModelElement(psiElement) },
    "/definitions/components/properties/examples/additionalProperties" to
        { element, psiElement -> element.createComponentExample31ModelElement(psiElement) },
    "/definitions/components/properties/headers/additionalProperties" to
        { element, psiElement -> element.createComponentHeader31ModelElement(psiElement) },
    "/definitions/components/properties/links/additionalProperties" to
        { element, psiElement -> element.createComponentLink31ModelElement(psiElement) },
    "/definitions/components/properties/securitySchemes/additionalProperties" to
        { element, psiElement -> element.createComponentSecurityScheme31ModelElement(psiElement) },
    "/definitions/components/properties/parameters/additionalProperties" to
        { elementFactory, psiElement -> elementFactory.createComponentParameter31ModelElement(psiElement) },
    "/definitions/operation/properties/parameters/items" to
        { elementsFactory, element -> elementsFactory.createOperationParameter31ModelElement(element) },
    "/definitions/components/properties/requestBodies/additionalProperties" to
        { elementsFactory, element -> elementsFactory.createRequestBody31ModelElement(element) },

    // Any schema type
    "/definitions/response-or-reference/0" to
        { factory, psiElement -> factory.createAnySchemaTypeElementModel(psiElement) },
    "/definitions/callbacks-or-reference/0" to
        { factory, psiElement -> factory.createAnySchemaTypeElementModel(psiElement) },
    "/definitions/path-item-or-reference/0" to
        { factory, psiElement -> factory.createAnySchemaTypeElementModel(psiElement) },
    "/definitions/example-or-reference/0" to
        { factory, psiElement -> factory.createAnySchemaTypeElementModel(psiElement) },
    "/definitions/header-or-reference/0" to
        { factory, psiElement -> factory.createAnySchemaTypeElementModel(psiElement) },
    "/definitions/link-or-reference/0" to
        { factory, psiElement -> factory.createAnySchemaTypeElementModel(psiElement) },
    "/definitions/security-scheme-or-reference/0" to
        { factory, psiElement -> factory.createAnySchemaTypeElementModel(psiElement) },
    "/definitions/components/properties/schemas/additionalProperties" to
        { factory, element -> factory.createComponentSchema31ModelElement(element) },
    "/definitions/parameter-or-reference/0" to
        { factory, element -> factory.createAnySchemaTypeElementModel(element) },
    "/definitions/request-body-or-reference/0" to
        { factory, element -> factory.createAnySchemaTypeElementModel(element) },
    // CONTENT MODEL
    "/definitions/content/additionalProperties" to
        { factory, element -> factory.createContentTypeInsideMediaTypePairOrRequestBody31(element) },
    "/definitions/license/0" to
        { factory, element -> factory.createLicense31ModelElement(element) },
    "/definitions/license/1" to
        { factory, element -> factory.createLicense31ModelElement(element) },
    "/definitions/server-variable" to
        { elementsFactory, element -> elementsFactory.createServerVariableModelElement(element) },
    "/definitions/server/properties/variables/additionalProperties" to
        { elementsFactory, element -> elementsFactory.createServerVariableModelElement(element) },

    "/definitions/media-type/properties/schema" to { factory, element ->
      factory.createAnySchemaTypeElementModel(element)
    },
    "/definitions/schema/properties/oneOf/items" to { factory, element ->
      factory.createAnySchemaTypeElementModel(element)
    },
    "/definitions/schema/properties/allOf/items" to { factory, element ->
      factory.createAnySchemaTypeElementModel(element)
    },
    "/definitions/schema/properties/anyOf/items" to { factory, element ->
      factory.createAnySchemaTypeElementModel(element)
    }
  )

  /**
   * Keys are JSON pointers into the AsyncAPI 2 bundled schema.
   */
  private val asyncapi2CoordinatesToBuilders: Map<String, (SwElementsFactory, PsiElement) -> SwModelElement> = mapOf(
    // CHANNELS
    "/definitions/channels/additionalProperties" to { factory, element ->
      factory.createChannelItemModelElement(element)
    },

    // OPERATIONS OBJECT
    "/definitions/channelItem/properties/subscribe" to { factory, element ->
      factory.createSubscribeOptionModel(element)
    },
    "/definitions/channelItem/properties/publish" to { factory, element ->
      factory.createPublishOptionModel(element)
    },

    // Parametrized object
    "/definitions/schemas/additionalProperties" to { factory, element ->
      factory.createParametrizedObject(element)
    },

    // Messages
    "/definitions/messages/additionalProperties" to { factory, element ->
      factory.createMessageSwElementModel(element)
    },

    "/definitions/serverVariables/additionalProperties/1" to { factory, element ->
      factory.createServerVariableModel(element)
    },

    "/definitions/parameters/additionalProperties/1" to { factory, element ->
      factory.createParameterObjectModel(element)
    },

    "/definitions/components/properties/correlationIds/patternProperties/^[\\w\\d\\.\\-_]+$/1" to { factory, element ->
      factory.createCorrelationIdObjectModel(element)
    },

    "/definitions/components/properties/securitySchemes/patternProperties/^[\\w\\d\\.\\-_]+$/1" to { factory, element ->
      factory.createSecuritySchemeObjectModel(element)
    },
    "/definitions/SecurityScheme/0" to { factory, element ->
      factory.createHttpSecuritySchemeModel(element)
    },
    "/definitions/SecurityScheme/1" to { factory, element ->
      factory.createNonHttpApiKeySecurityScheme(element)
    },
    "/definitions/SecurityScheme/2" to { factory, element ->
      factory.createOAuth2SecuritySchemeModel(element)
    },

    "/definitions/SecurityScheme/3" to { factory, element ->
      factory.createNonHttpSecurityScheme(element)
    },
    "/definitions/SecurityScheme/4" to { factory, element ->
      factory.createNonOAuth2SecuritySchemeModel(element)
    },
    "/definitions/SecurityScheme/5" to { factory, element ->
      factory.createNonOauth2OpenIdConnectSecuritySchemeModel(element)
    },
    "/definitions/SecurityScheme/6" to { factory, element ->
      factory.createNonOauth2OpenIdSecuritySchemeModel(element)
    },
    "/definitions/SecurityScheme/7" to { factory, element ->
      factory.createNonOauth2OpenIdSecuritySchemeModel(element)
    },
    "/definitions/SecurityScheme/8" to { factory, element ->
      factory.createNonOauth2SecuritySchemeWithRequiredInProperty(element)
    },

    "/definitions/components/properties/operationTraits/additionalProperties" to { factory, element ->
      factory.createOperationTraitObjectModel(element)
    },

    "/definitions/components/properties/messageTraits/additionalProperties" to { factory, element ->
      factory.createMessageTraitObjectModel(element)
    },

    "/definitions/components/properties/serverBindings/additionalProperties" to { factory, element ->
      factory.createServerBindingObjectModel(element)
    },

    "/definitions/components/properties/channelBindings/additionalProperties" to { factory, element ->
      factory.createChannelBindingObjectModel(element)
    },

    "/definitions/components/properties/operationBindings/additionalProperties" to { factory, element ->
      factory.createOperationBindingObjectModel(element)
    },

    "/definitions/components/properties/messageBindings/additionalProperties" to { factory, element ->
      factory.createMessageBindingObjectModel(element)
    },
  )

  /**
   * Builds element of [SwModelElement] type for the given PSI element.
   *
   * Returns null if the element is null or its schema position has no known model element.
   */
  fun getModelElement(psiElement: PsiElement?): SwModelElement? {
    // A null input short-circuits to null before any schema work is done.
    val targetElement: PsiElement = psiElement ?: return null
    // originalFile maps a file copy, such as one made for code completion, back to the real file,
    // so the factory is looked up for the real file. An element outside any file yields null.
    val psiFile = targetElement.containingFile?.originalFile ?: return null

    // The schema meta is computed for originalElement, but the builder below receives
    // targetElement itself. Null at any step of this chain (no meta, or a primary pointer that has
    // no builder) ends the method with null.
    val coordinatesToInstantiators = getOrComputeMeta(targetElement.originalElement)
      ?.resolvedObjectCoordinates
      ?.let { getInstantiator(it) } ?: return null
    // The factory is looked up per file after the builder is found, so pointers with no builder
    // never trigger the factory lookup.
    val elementsFactory = getElementsFactory(psiFile) ?: return null

    // Each builder is a plain function call. For example, a primary pointer of "/properties/info"
    // calls createInfoModelElement with this element.
    return coordinatesToInstantiators(elementsFactory, targetElement)
  }

  /**
   * Inlined with a reified type, so the call site can cast to the requested subtype. A model
   * element of a different type yields null rather than a ClassCastException.
   */
  inline fun <reified Type : SwModelElement> getTypedModelElement(psiElement: PsiElement?): Type? {
    return getModelElement(psiElement) as? Type
  }

  /**
   * Returns the builder for a schema pointer, or null when none of the three tables has that exact
   * key.
   */
  private fun getInstantiator(metaObjectCoordinates: String): ((SwElementsFactory, PsiElement) -> SwModelElement)? {
    // Tables are tried in a fixed order: base, then OpenAPI 3.1, then AsyncAPI 2. If one pointer
    // appeared in more than one table, the earlier table would win. The tables are not keyed by
    // specification type, so the pointer alone decides the builder.
    return baseCoordinatesToBuilders[metaObjectCoordinates]
           ?: openapi31CoordinatesToBuilders[metaObjectCoordinates]
           ?: asyncapi2CoordinatesToBuilders[metaObjectCoordinates]
  }

  /**
   * Cached wrapper around getElementMeta, shared by getModelElement and other callers in the
   * module.
   */
  internal fun getOrComputeMeta(psiElement: PsiElement?): ElementSchemaMeta? {
    // Null input returns null without touching the cache.
    if (psiElement == null) return null

    // The cached value is stored on the PSI element itself, so each element keeps its own meta
    // until the dependency below changes.
    return CachedValuesManager.getCachedValue(psiElement) {
      // The heavy path runs only on a cache miss: schema lookup, walking the PSI, and schema
      // resolution.
      val modelMeta = getElementMeta(psiElement)
      // The only dependency is the project-wide YAML/JSON modification tracker, so the cache stays
      // valid until that tracker's count changes.
      val dependency = getYamlJsonModificationTracker(psiElement.project)
      // Pairs the computed meta, which may be null, with its dependency for CachedValuesManager.
      CachedValueProvider.Result.create(modelMeta, dependency)
    }
  }

  /**
   * Uncached computation: pick the bundled schema for the file, find the element's position with a
   * JSON-like walker, and resolve that position against the schema. It returns null when any of
   * these steps fails.
   */
  internal fun getElementMeta(psiElement: PsiElement): ElementSchemaMeta? {
    // The schema is chosen from the original file, so a copy of a specification is checked against
    // the same schema as its source.
    val originalFile = psiElement.containingFile.originalFile
    // Files whose specification type has no stored schema end here with null.
    val schema = getBundledSchemaWithoutProvidersPolling(originalFile) ?: return null

    // getWalker picks a walker for the element's language. When no walker applies, let is skipped
    // and the whole result is null.
    return JsonLikePsiWalker.getWalker(psiElement, schema)?.let { walker ->
      val elementToCheck = findEffectiveElementToCheck(psiElement, walker) ?: return null
      // The position is computed for the chosen element, not necessarily for psiElement (see
      // findEffectiveElementToCheck). Null means the walker could not place it in the document
      // tree.
      val position = walker.findPosition(elementToCheck, true) ?: return null
      // Resolution can yield several schema objects when the schema branches at that position. All
      // of them are kept, and the first becomes the primary target.
      val schemaObjects = JsonSchemaResolver(psiElement.project, schema, position).resolve()
      // The meta is built even when resolve returns an empty collection. Its primary pointer is
      // then an empty string, which gives no builder in getModelElement.
      ElementSchemaMeta(schemaObjects)
    }
  }

  /**
   * Reads the schema directly from the SwSpecificationSchemaStorage project service, keyed by the
   * detected specification type, rather than going through a general schema-lookup path.
   */
  private fun getBundledSchemaWithoutProvidersPolling(psiFile: PsiFile): JsonSchemaObject? {
    // A file with no virtual file, such as an in-memory one, falls back to a virtual file kept in
    // its user data. Without either, there is no schema.
    val vFile = psiFile.virtualFile ?: getVirtualFileFromUserData(psiFile) ?: return null
    // The specification type is detected from both the virtual file and the PSI file, and it alone
    // decides which stored schema is used.
    val specificationFile = vFile.detectSpecificationType(psiFile)
    // getSchemaFor returns a pair. Only its second component, the JsonSchemaObject, is used here,
    // and a missing entry gives null.
    return psiFile.project.service<SwSpecificationSchemaStorage>().getSchemaFor(specificationFile)?.second
  }

  /**
   * Chooses which PSI element the walker locates. A whole file is located as itself. For a YAML
   * key-value, its key is located instead of the whole pair, so the position is that of the
   * property name. Every other element is passed to the walker's own findElementToCheck, which may
   * return null and so end getElementMeta with null.
   */
  private fun findEffectiveElementToCheck(psiElement: PsiElement, walker: JsonLikePsiWalker): PsiElement? {
    // The branch order matters only for types that could match more than one branch; a
    // YAMLKeyValue is never a PsiFile, so each element takes exactly one branch.
    return when (psiElement) {
      is PsiFile -> psiElement
      is YAMLKeyValue -> psiElement.key
      else -> walker.findElementToCheck(psiElement)
    }
  }
}
