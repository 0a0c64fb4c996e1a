/*
 * Exposes the Express mappings to URL resolution as variants. The factory creates a resolver only
 * for projects that depend on express. Each mapping whose literal is still valid becomes a target
 * carrying the resolver's schemes and default authority hints.
 */
package com.intellij.javascript.microservices.express

import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.microservices.url.HttpUrlResolver
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.microservices.url.UrlResolver
import com.intellij.microservices.url.UrlResolverFactory
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.project.Project

internal class ExpressUrlResolver(val project: Project) : HttpUrlResolver() {

  /**
   * Direct resolution of a request always yields nothing; only getVariants supplies targets.
   */
  override fun resolve(request: UrlResolveRequest): Iterable<UrlTargetInfo> {
    return emptyList()
  }

  override fun getVariants(): Iterable<UrlTargetInfo> {
    return ExpressModel.getEndpoints(project).mapNotNull { endpoint -> endpoint.toUrlTargetInfo() }
  }

  private fun ExpressMapping.toUrlTargetInfo(): ExpressUrlTargetInfo? {
    // Mappings whose literal was deleted or invalidated since caching are skipped.
    val element = pointer.element as? JSLiteralExpression ?: return null
    return ExpressUrlTargetInfo(
      supportedSchemes = getSupportedSchemes(),
      authorityHints = getAuthorityHints(null),
      path = path,
      methods = methods,
      source = element
    )
  }

  class Factory : UrlResolverFactory {
    override fun forProject(project: Project): UrlResolver? {
      // The dependency check runs when a resolver is requested, and getEndpoints repeats it on
      // every variants request.
      return if (ExpressModel.hasExpressJs(project)) ExpressUrlResolver(project) else null
    }
  }
}
