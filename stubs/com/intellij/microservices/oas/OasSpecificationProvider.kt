// Stand-in for the microservices plug-in's OasSpecificationProvider: the OpenAPI specification of a URL target (extension point).
package com.intellij.microservices.oas

import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.VirtualFile

interface OasSpecificationProvider {
  fun getOasSpecification(urlTargetInfo: UrlTargetInfo): OpenApiSpecification?

  fun getOasSpecificationFile(urlTargetInfo: UrlTargetInfo, prefixes: List<String>): VirtualFile? = null

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<OasSpecificationProvider> = ExtensionPointName("com.intellij.microservices.oasSpecificationProvider")
  }
}
