/*
 * Supplies a JSON schema for a JSON body injected into an HTTP client request, returning null
 * unless the request is found and its method is a known HTTP method.
 */
package com.intellij.swagger.core.providers.httpClient.json

import com.intellij.httpClient.http.request.microservices.getHttpRequestByInjectedBodyFile
import com.intellij.microservices.url.UrlConstants
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.jetbrains.jsonSchema.extension.ContentAwareJsonSchemaFileProvider

class SwHttpRequestBodySchemaProvider : ContentAwareJsonSchemaFileProvider {
    override fun getSchemaFile(psiFile: PsiFile): VirtualFile? {
        // Only files injected as a request body resolve to a request here; any other file yields
        // null.
        val httpRequest = getHttpRequestByInjectedBodyFile(psiFile) ?: return null

        if (!UrlConstants.HTTP_METHODS.contains(httpRequest.httpMethod)) return null

        val schemaConverter = SwRequestBodyToJsonSchemaConverter(httpRequest)
        return schemaConverter.buildSchema()
    }
}
