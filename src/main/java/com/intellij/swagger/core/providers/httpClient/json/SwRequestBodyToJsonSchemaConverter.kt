/*
 * Turns an HTTP client request into the request body descriptions from a Swagger or OpenAPI
 * specification. It resolves the request's URL to endpoint declarations and picks the operation
 * matching the HTTP method. It then selects body schemas by content type, with separate rules for
 * OpenAPI 3 and Swagger 2. Lookups are cached per request, and the converter hands the found
 * elements to its base class to build a schema file. A helper also reads definition names, going
 * through a light specification wrapper when the definition lives in another file.
 */
package com.intellij.swagger.core.providers.httpClient.json

import com.intellij.httpClient.http.request.HttpRequestLanguage
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.microservices.url.references.UrlPathReferenceUnifiedPomTarget
import com.intellij.microservices.utils.getLastUrlPathReference
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.detectSpecificationType
import com.intellij.swagger.core.model.api.SwDefinition
import com.intellij.swagger.core.model.api.SwHttpOperation
import com.intellij.swagger.core.model.api.SwModelElement
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.swagger.core.model.api.isInBody
import com.intellij.swagger.core.model.specification.light.LightSpecificationFileUtils
import com.intellij.swagger.core.providers.resolve.SwTargetInfo
import com.intellij.swagger.core.traverser.SwTreeUtil
import com.intellij.swagger.core.yamlJsonModificationTracker
import java.util.Locale

class SwRequestBodyToJsonSchemaConverter(private val myHttpRequest: HttpRequest) :
    SwRequestBodyToJsonSchemaConverterBase(emptyList()) {
    fun buildSchema(): VirtualFile? {
        // The root elements are set before buildFile runs; when no body description matches, no
        // schema file is produced.
        myRootModelElements = getOrComputeRootElements(myHttpRequest).ifEmpty { return null }
        return buildFile()
    }
}

/**
 * Request body model elements described in the specification for the given HTTP request.
 * Cached until the HTTP request files or YAML/JSON files change.
 */
internal fun getOrComputeRootElements(requestPsi: HttpRequest): Collection<SwModelElement> = CachedValuesManager
    .getCachedValue(requestPsi.requestTarget ?: requestPsi) {
      // The cache key is the request target, or the request itself when there is none. The value
      // is dropped when HTTP request PSI changes or the project YAML/JSON tracker moves.
      CachedValueProvider.Result.create(findRequestBodyDescription(requestPsi),
                                        requestPsi.manager.modificationTracker.forLanguage(HttpRequestLanguage),
                                        requestPsi.project.yamlJsonModificationTracker)
    }

private fun findRequestBodyDescription(requestPsi: HttpRequest): Collection<SwModelElement> {
  // The last URL path reference of the request target is resolved to find the declaration. A
  // missing target, reference or resolution means there is nothing to match.
  val urlDeclarationPsi = requestPsi.requestTarget
                            ?.getLastUrlPathReference()
                            ?.resolve()
                          ?: return emptyList()
  // Operation methods are later matched by exact string equality, so post becomes POST here,
  // independent of the default locale.
  val httpMethod = requestPsi.httpMethod.uppercase(Locale.ROOT)
  // The header is later compared as a literal string, so application/json; charset=utf-8 will not
  // match a consumes entry of application/json.
  val contentTypeHint = requestPsi.getHeaderField("Content-Type")
                          ?.getValue(HttpRequestVariableSubstitutor.empty())
                        ?:  "application/json" // fallback when the Content-Type header is absent

  // One URL reference may resolve to several targets. A declaration that is not a unified URL
  // target gives an empty sequence.
  val resolvedXIncludeTargets = UrlPathReferenceUnifiedPomTarget
                                  .getFromPomTargetPsiElement(urlDeclarationPsi)
                                  ?.resolvedTargets
                                  ?.asSequence()
                                ?: emptySequence()

  // Only targets carrying a Swagger model element are kept, and the body schemas of each are
  // concatenated into one result.
  val resolvedEndpointDeclarations = resolvedXIncludeTargets
    .filterIsInstance<SwTargetInfo<SwModelElement>>()
    .flatMap { findBodySchemasForDeclaration(it.modelElement, httpMethod, contentTypeHint) }

  return resolvedEndpointDeclarations.toList()
}


/**
 * Describe the plan:
 * 1. Find SwUrl parent of the input declaration.
 * 2. From SwUrl.supportedOperations find SwHttpOperation corresponding to the HTTP method.
 * 3. Determine spec type.
 * 4. If OpenAPI3, follow consumes[contentTypeHint].
 * 5.  Swagger2, follow consumes[contentTypeHint], then filter parameters, checking isInBody.
 */
internal fun findBodySchemasForDeclaration(maybeUrlDeclaration: SwModelElement,
                                           httpMethod: String?,
                                           contentTypeHint: String?): Collection<SwModelElement> {
  // The declaration is walked up to its enclosing SwUrl; an element outside any URL yields no
  // schemas.
  val swUrlParent = SwTreeUtil.getParentOfType(maybeUrlDeclaration.sourcePsi, SwUrl::class.java, false) ?: return emptyList()
  // Only the first operation whose method equals the uppercased request method is used. A null
  // operation list gives no schemas.
  val endpointDeclaration = swUrlParent.supportedOperations?.find { it.httpMethod.value == httpMethod }
                            ?: return emptyList()
  val specificationPsi = endpointDeclaration.sourcePsi?.containingFile ?: return emptyList()
  // Specification types other than the OpenAPI 3 and Swagger 2 families produce no schemas.
  return when (specificationPsi.detectSpecificationType()) {
    is SwSpecificationType.OpenAPI3Family -> findOpenapiBodySchemas(endpointDeclaration, contentTypeHint)
    is SwSpecificationType.Swagger2Family -> findSwaggerBodySchemas(endpointDeclaration, contentTypeHint)
    else -> emptyList()
  }
}

/**
 * In OpenAPI 3 the matching consumes entry is itself the result, so at most one element is
 * returned.
 */
private fun findOpenapiBodySchemas(endpointDeclaration: SwHttpOperation,
                                   contentTypeHint: String?): Collection<SwModelElement> = endpointDeclaration
  .consumes
  .find { it.name.value == contentTypeHint }
  ?.let { listOf(it) }
  .orEmpty()

/**
 * In Swagger 2 the content type only acts as a gate. If any consumes entry matches, every in-body
 * parameter of the operation is returned; otherwise none is.
 */
private fun findSwaggerBodySchemas(endpointDeclaration: SwHttpOperation,
                                   contentTypeHint: String?): Collection<SwModelElement> = endpointDeclaration
  .takeIf { operation -> operation.consumes.any { it.name.value == contentTypeHint } }
  ?.parameters
  ?.filter { it.isInBody() }
  .orEmpty()


/**
 * Definitions from currentFile are read directly, and others through the light specification for
 * the given type. A missing source file or a null result from that access gives Unknown.
 */
internal fun readDefinitionName(definition: SwDefinition, currentFile: PsiFile, specificationType: SwSpecificationType): String {
  val targetFile = definition.sourcePsi?.containingFile ?: return "Unknown"
  return when (targetFile) {
    currentFile -> definition.name.value!!
    else -> LightSpecificationFileUtils.safelyAccessFakeSpecification(targetFile, specificationType) { definition.name.value!! }
              ?: "Unknown"
  }
}
