/*
 * Supplies a JSON schema for a request body injected into an HTTP client request, built from an
 * OpenAPI specification of the endpoint the request targets. The request's last URL path segment
 * is resolved to an endpoint target, specification providers are asked for that target, and the
 * first specification found becomes a schema. Any step that finds nothing returns null, so no
 * schema applies.
 */
package com.intellij.httpClient.http.request.microservices

import com.intellij.microservices.oas.OasSpecificationProvider
import com.intellij.microservices.oas.serialization.generateOasJsonSchemaForRequestBody
import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.references.UrlPathReferenceUnifiedPomTarget
import com.intellij.microservices.utils.getLastUrlPathReference
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.jsonSchema.extension.ContentAwareJsonSchemaFileProvider

class RestClientM8SJsonSchemaProvider : ContentAwareJsonSchemaFileProvider {
  override fun getSchemaFile(psiFile: PsiFile): VirtualFile? {
    val httpRequest = getHttpRequestByInjectedBodyFile(psiFile) ?: return null
    // Requests whose method is not among the standard HTTP methods get no schema.
    if (httpRequest.httpMethod !in UrlConstants.HTTP_METHODS) return null

    val requestTarget = httpRequest.requestTarget ?: return null
    val lastUrlPathReference = requestTarget.getLastUrlPathReference()
    val referencedPsi = lastUrlPathReference?.resolve() ?: return null
    val pomTarget = UrlPathReferenceUnifiedPomTarget.getFromPomTargetPsiElement(referencedPsi) ?: return null
    // The sequence is lazy, so providers stop being queried once the first specification appears;
    // targets are tried in order, each against every provider in extension order.
    val specification = pomTarget.resolvedTargets
      .asSequence()
      .flatMap { target -> OasSpecificationProvider.EP_NAME.lazySequence().mapNotNull { it.getOasSpecification(target) } }
      .firstOrNull()

    val jsonBodySchema = specification?.let { generateOasJsonSchemaForRequestBody(it) } ?: return null

    // The generated schema is served as a read-only in-memory file.
    return LightVirtualFile("OpenapiRequestBodySchema.json", jsonBodySchema).apply { isWritable = false }
  }
}
