/*
 * Finds Swagger model entries for URLs and named objects through the project's merged model.
 * resolveUrl pools the base paths and URLs of every substituted base element in a scope and keeps
 * those whose parsed path matches. resolveLocalObject picks one file's model, or else its
 * enclosing specification file, and looks up a path of names in it.
 */
package com.intellij.swagger.core.providers.resolve

import com.intellij.microservices.url.UrlPath
import com.intellij.openapi.diagnostic.Logger
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.swagger.core.model.SwaggerMergedModel
import com.intellij.swagger.core.model.api.SwMetaHolder
import com.intellij.swagger.core.model.api.SwModelBase
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.swagger.core.model.specification.SwSpecificationFile
import com.intellij.swagger.core.traverser.SwTreeUtil

fun resolveUrl(searchedUrl: UrlPath, scope: GlobalSearchScope): Sequence<SwUrl> {
  // A scope without a project has no merged model to query, so nothing can match.
  val project = scope.project ?: return emptySequence()
  return SwaggerMergedModel.getInstance(project)
    .getBaseModelElements(scope)
    .asSequence()
    .map { model -> model.substitute(project) }
    .flatMap { model ->
      (model.basePaths + model.urls).asSequence()
    }
    .filter { url ->
      val urlSpecification = SwUrlPathSpecification.parsePath(url.urlString)
      urlSpecification.isCompatibleWith(searchedUrl)
    }
}

fun resolveLocalObject(psiFile: PsiFile, vararg path: String): PsiElement? {
  val swaggerMergedModel = SwaggerMergedModel.getInstance(psiFile.project)
  // Only the first base element in the file's scope is used; any others are ignored.
  val definition = swaggerMergedModel.getBaseModelElements(GlobalSearchScope.fileScope(psiFile)).firstOrNull()
  val specModel = when {
    // If the substituted model is not an SwMetaHolder, this falls back to the enclosing
    // specification file, as when no definition exists.
    definition != null -> definition.substitute(psiFile.project) as? SwMetaHolder
                            ?: SwTreeUtil.getParentOfType(psiFile, SwSpecificationFile::class.java, true)
    else -> SwTreeUtil.getParentOfType(psiFile, SwSpecificationFile::class.java, true)
  }

  // A missing model is only logged; the safe call below then returns null.
  if (specModel == null) {
    val logger = Logger.getInstance("SwSpecificationResolveHelper")
    logger.warn("Unable to prepare specification model for file ${psiFile.name}")
  }

  return specModel?.find(*path)
}
