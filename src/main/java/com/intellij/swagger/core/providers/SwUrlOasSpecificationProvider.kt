/*
 * Supplies OpenAPI data for URL targets only as a file. getOasSpecification returns null for every
 * target. getOasSpecificationFile builds a JSON schema from a SwTargetInfo's request body with the
 * given prefixes.
 */
package com.intellij.swagger.core.providers

import com.intellij.microservices.oas.OasSpecificationProvider
import com.intellij.microservices.oas.OpenApiSpecification
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.swagger.core.providers.httpClient.json.SwUrlTargetInfoRequestBodyToJsonSchemaConverter
import com.intellij.swagger.core.providers.resolve.SwTargetInfo

class SwUrlOasSpecificationProvider : OasSpecificationProvider {
  override fun getOasSpecification(urlTargetInfo: UrlTargetInfo): OpenApiSpecification? {
    return null
  }

  override fun getOasSpecificationFile(urlTargetInfo: UrlTargetInfo, prefixes: List<String>): VirtualFile? {
    when (urlTargetInfo) {
      is SwTargetInfo<*> -> {
        return SwUrlTargetInfoRequestBodyToJsonSchemaConverter(urlTargetInfo, prefixes).buildSchema()
      }
    }
    // Targets of any other type give no file.
    return null
  }

}
