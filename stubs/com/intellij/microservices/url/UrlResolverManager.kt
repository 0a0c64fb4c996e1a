// Stand-in for the microservices plug-in's UrlResolverManager: the authorities the project's URL resolvers know for a scheme.
package com.intellij.microservices.url

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

class UrlResolverManager private constructor(private val project: Project) {
  /** The authorities the registered resolvers (com.intellij.microservices.urlResolverFactory) know for the scheme. */
  fun getAuthorityHints(schema: String?): List<Authority.Exact> =
    ExtensionPointName<UrlResolverFactory>("com.intellij.microservices.urlResolverFactory").extensionList.flatMap { factory -> factory.forProject(project)?.getAuthorityHints(schema).orEmpty() }

  /** The targets the registered resolvers give the request. */
  fun resolve(request: UrlResolveRequest): List<UrlTargetInfo> =
    ExtensionPointName<UrlResolverFactory>("com.intellij.microservices.urlResolverFactory").extensionList.flatMap { factory -> factory.forProject(project)?.resolve(request) ?: emptyList() }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): UrlResolverManager = UrlResolverManager(project)
  }
}
