package com.intellij.swagger.core.providers.httpClient.json

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.vfs.VirtualFile

class SwRequestBodyToJsonSchemaConverter(private val myHttpRequest: HttpRequest) :
    SwRequestBodyToJsonSchemaConverterBase(emptyList()) {
    fun buildSchema(): VirtualFile? {
        // With no root elements there is nothing to describe, so return null instead of building a
        // file.
        myRootModelElements = getOrComputeRootElements(myHttpRequest).ifEmpty { return null }
        return buildFile()
    }
}
