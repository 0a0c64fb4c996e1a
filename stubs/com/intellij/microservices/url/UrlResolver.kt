// Stand-in for the microservices plug-in's UrlResolver: resolves URLs of one kind of declaration in a project to their targets.
package com.intellij.microservices.url

interface UrlResolver {
  fun getAuthorityHints(schema: String?): List<Authority.Exact>

  fun getSupportedSchemes(): List<String>

  fun resolve(request: UrlResolveRequest): Iterable<UrlTargetInfo>

  fun getVariants(): Iterable<UrlTargetInfo>
}
