/*
 * Exposes Express routes to the endpoint framework. Each PSI file found by ExpressModel is one
 * group, and each ExpressMapping in it is one endpoint. Groups are searched for only when the
 * project has Express and the filter carries a search scope. Validity, presentation, documentation
 * and URL target lookups all go through the mapping's smart pointer, and change tracking follows
 * JavaScript PSI edits only.
 */
package com.intellij.javascript.microservices.express

import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.microservices.endpoints.EndpointType
import com.intellij.microservices.endpoints.EndpointTypes
import com.intellij.microservices.endpoints.EndpointsFilter
import com.intellij.microservices.endpoints.EndpointsProvider
import com.intellij.microservices.endpoints.EndpointsUrlTargetProvider
import com.intellij.microservices.endpoints.FrameworkPresentation
import com.intellij.microservices.endpoints.SearchScopeEndpointsFilter
import com.intellij.microservices.endpoints.presentation.HttpMethodPresentation
import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager

import icons.JavaScriptLanguageIcons

internal class ExpressEndpointsProvider
  : EndpointsUrlTargetProvider<PsiFile, ExpressMapping> {

  override val endpointType: EndpointType = EndpointTypes.HTTP_SERVER_TYPE

  override val presentation: FrameworkPresentation =
    FrameworkPresentation("Express", "Express", JavaScriptLanguageIcons.Nodejs.Express)

  override fun getStatus(project: Project): EndpointsProvider.Status {
    return if (ExpressModel.hasExpressJs(project)) {
      EndpointsProvider.Status.HAS_ENDPOINTS
    }
    else {
      EndpointsProvider.Status.UNAVAILABLE
    }
  }

  override fun getEndpointGroups(project: Project, filter: EndpointsFilter): Iterable<PsiFile> {
    // Any other kind of filter yields no groups, because the group search needs the filter's
    // transitive search scope.
    if (filter !is SearchScopeEndpointsFilter) return emptyList()
    if (!ExpressModel.hasExpressJs(project)) return emptyList()
    return ExpressModel.getEndpointGroups(project, filter.transitiveSearchScope)
  }

  override fun getEndpoints(group: PsiFile): Iterable<ExpressMapping> {
    return ExpressModel.getEndpoints(group.project, group)
  }

  // An endpoint stays valid only while its pointer still resolves to a valid JavaScript literal; a
  // lost element counts as invalid.
  override fun isValidEndpoint(group: PsiFile, endpoint: ExpressMapping): Boolean {
    val element = endpoint.pointer.element as? JSLiteralExpression
    return element?.isValid ?: false
  }

  // Shows the full path, including any parent prefixes, together with the mapping's methods and
  // its file name as the source.
  override fun getEndpointPresentation(group: PsiFile, endpoint: ExpressMapping): ItemPresentation {
    return HttpMethodPresentation(endpoint.fullPath, endpoint.methods.toList(), endpoint.source, JavaScriptLanguageIcons.Nodejs.Express)
  }

  override fun getModificationTracker(project: Project): ModificationTracker {
    // Only JavaScript PSI changes advance this tracker, so edits in other languages do not signal
    // a change in endpoints.
    return PsiManager.getInstance(project).modificationTracker.forLanguage(JavascriptLanguage.INSTANCE)
  }

  override fun getDocumentationElement(group: PsiFile, endpoint: ExpressMapping): PsiElement? {
    return endpoint.pointer.element
  }

  override fun getUrlTargetInfo(group: PsiFile, endpoint: ExpressMapping): Iterable<UrlTargetInfo> {
    // A mapping whose literal no longer resolves gives no targets. Otherwise exactly one target is
    // built for the HTTP schemes and the fixed authority, using the parsed path rather than the
    // raw full path string.
    val element = endpoint.pointer.element as? JSLiteralExpression ?: return emptyList()
    return listOf(ExpressUrlTargetInfo(
      UrlConstants.HTTP_SCHEMES,
      listOf(Authority.Exact(JS_LOCALHOST)),
      endpoint.path,
      endpoint.methods,
      element
    ))
  }
}

/**
 * Fixed authority given to every URL target built above.
 */
private const val JS_LOCALHOST: String = "localhost:3000"
