/*
 * Resolves URLs against endpoints described in the project's Swagger specifications, reading the
 * merged model within the project scope. Its factory creates a resolver only when the model has
 * specifications. resolve tries every path combination, expands each matching SwUrl into endpoints
 * through collectEndpoints and filters them by HTTP method. getVariants lists all URLs of the base
 * model elements the same way, keeping each model's remote flag.
 */
package com.intellij.swagger.core.providers

import com.intellij.ide.presentation.Presentation
import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.microservices.url.UrlResolver
import com.intellij.microservices.url.UrlResolverFactory
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.project.Project
import com.intellij.psi.search.ProjectScope
import com.intellij.swagger.core.model.SwaggerMergedModel
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.swagger.core.providers.resolve.createEndpointData
import com.intellij.swagger.core.providers.resolve.createUrlData
import com.intellij.swagger.core.providers.resolve.resolveUrl
import com.intellij.swagger.core.withEndingSlash

/**
 * Provides project-scoped resolver for API endpoints
 */
@Presentation(typeName = "Swagger", icon = "com.intellij.swagger.core.SwaggerCoreIcons.Endpoint")
class SwUrlResolver(private val myProject: Project) : UrlResolver {

  /**
   * Both fields are set once at construction, so every query of one resolver uses the same model
   * and scope.
   */
  private val model = SwaggerMergedModel.getInstance(myProject)

  private val projectSearchScope = ProjectScope.getProjectScope(myProject)

  class Factory : UrlResolverFactory {
    override fun forProject(project: Project): UrlResolver? {
      val model = SwaggerMergedModel.getInstance(project)
      return if (model.hasSpecifications()) SwUrlResolver(project) else null
    }
  }

  override fun getAuthorityHints(schema: String?): List<Authority.Exact> = model
    .getAuthorities(projectSearchScope)
    .map { Authority.Exact(it.authorityValue.value) }

  override fun getSupportedSchemes(): List<String> = model
    .getSchemes(projectSearchScope)
    .map { it.schemaValue.value.withEndingSlash() }

  override fun resolve(request: UrlResolveRequest): Iterable<UrlTargetInfo> {
    val method = request.method
    return UrlPath
      .combinations(request.path)
      .flatMap {
        resolveUrl(it, projectSearchScope)
          .flatMap { url -> collectEndpoints(url) }
          .filter { method.isNullOrBlank() || it.methods.contains(method) }
      }
      .asIterable()
  }

  override fun getVariants(): Iterable<UrlTargetInfo> {
    return model.getBaseModelElements(projectSearchScope)
      .asSequence()
      .map { it.substitute(myProject) }
      .flatMap { urlsModel ->
        urlsModel.urls
          .flatMap {
            // The remote flag comes from the model here, while resolve leaves it at false.
            collectEndpoints(it, isRemote = urlsModel.isRemote)
          }
      }
      .asIterable()
  }

  private fun collectEndpoints(url: SwUrl, isRemote: Boolean = false): Sequence<UrlTargetInfo> {
    val supportedOperations = url.supportedOperations
    // A URL with operations yields one endpoint per operation, minus those createEndpointData
    // returns null for; a URL without operations still appears once as a plain URL target.
    return if (supportedOperations.isNotEmpty()) {
      supportedOperations.asSequence().mapNotNull {
        createEndpointData(it, url.urlString, isRemote)
      }
    }
    else {
      sequenceOf(createUrlData(url))
    }
  }

}
