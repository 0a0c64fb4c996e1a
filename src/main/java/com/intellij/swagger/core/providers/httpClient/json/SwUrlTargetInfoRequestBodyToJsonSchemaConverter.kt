/*
 * Produces a schema file for a URL target's request body by collecting the POST body schemas for
 * the target's model element, storing them as the root model elements and then calling buildFile.
 */
package com.intellij.swagger.core.providers.httpClient.json

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.swagger.core.model.api.SwModelElement
import com.intellij.swagger.core.providers.resolve.SwTargetInfo

internal class SwUrlTargetInfoRequestBodyToJsonSchemaConverter(private val urlTargetInfo: SwTargetInfo<*>,
                                                               prefix: List<String>)
  : SwRequestBodyToJsonSchemaConverterBase(prefix) {
  fun buildSchema(): VirtualFile? {
    // The first content type of the target is the hint, with application/json used when there is
    // none, and an empty schema list returns null without building a file.
    val requestBodySchemas = findBodySchemasForDeclaration(maybeUrlDeclaration = urlTargetInfo.modelElement,
                                                           httpMethod = "POST",
                                                           contentTypeHint = urlTargetInfo.contentTypes.firstOrNull() ?: "application/json")
                              .takeIf(Collection<SwModelElement>::isNotEmpty)
                            ?: return null
    myRootModelElements = requestBodySchemas
    return buildFile()
  }
}
