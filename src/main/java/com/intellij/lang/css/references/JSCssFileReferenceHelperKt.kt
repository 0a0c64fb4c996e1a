/*
 * Builds the set of directories and synthetic items against which a stylesheet path such as
 * "~lib/a.css" is resolved with JavaScript module rules. getJavaScriptContexts strips a leading
 * tilde and parses the rest into path elements. It then collects synthetic contexts from every
 * contributor that can build a file reference context, and adds the roots from
 * simpleJavaScriptRoots. If a tilde path yields nothing, or only the tilde completion item, the
 * full text with its tilde is tried again as a plain path. Results go into sets, so duplicates
 * collapse.
 */
@file:JvmName("JSCssFileReferenceHelperKt")

package com.intellij.lang.css.references

import com.intellij.lang.javascript.frameworks.modules.langs.TildeFileSystemItemCompletion
import com.intellij.lang.javascript.frameworks.modules.langs.getSyntheticResolveContext
import com.intellij.lang.javascript.frameworks.modules.resolver.JSDefaultFileReferenceContext
import com.intellij.lang.javascript.frameworks.modules.resolver.JSFileReferenceContextBuilder
import com.intellij.lang.javascript.frameworks.modules.resolver.JSParsedPathElement
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper
import com.intellij.psi.util.PsiUtilCore
import com.intellij.util.containers.ContainerUtil

private fun simpleJavaScriptRoots(element: PsiElement, elements: Array<JSParsedPathElement>, actualText:String, hasTilde:Boolean, rootContexts:Boolean): Collection<PsiFileSystemItem> {
  val config = TypeScriptConfigUtil.getConfigForPsiFile(element.containingFile, true)

  // Lookups relative to the parent directory are switched off, so only root-based contexts remain;
  // source roots follow rootContexts.
  val context = object : JSDefaultFileReferenceContext(actualText, element, config) {
    override fun hasParentDirectoryContext() = false
    override fun hasSourceRootsContext() = rootContexts
  }

  // An element without a virtual file gets no roots.
  val contextFile = PsiUtilCore.getVirtualFile(element) ?: return emptyList()
  val contexts = context.getDefaultRoots(element.project, actualText, contextFile)
  return mutableSetOf<PsiFileSystemItem>().apply {
    val manager = element.manager

    // Without a tilde, the default roots are offered directly. With a tilde, they are reached only
    // through the completion item and the mapping context below.
    if (!hasTilde) {
      addAll(contexts.mapNotNull {
        FileReferenceHelper.getPsiFileSystemItem(manager, it)
      })
    }

    // With no config and no tilde, no mapping applies, so only the plain roots are returned.
    if (config == null && !hasTilde) {
      return@apply
    }

    // default roots are only offered through the tilde mapping
    val mappingContext = object : JSDefaultFileReferenceContext(actualText, element, config) {
      override fun getDefaultRoots(project: Project, moduleName: String, contextFile: VirtualFile): Collection<VirtualFile> {
        return if (hasTilde) contexts else emptyList()
      }
    }

    if (hasTilde) {
      val project = element.project
      add(TildeFileSystemItemCompletion(project, contextFile, TildeFileSystemItemCompletion.AdditionalContextsProviderData(contexts)))
    }

    getSyntheticResolveContext(element, mappingContext, elements, actualText, hasTilde)?.let {
      add(it)
    }
  }
}

fun getJavaScriptContexts(element: PsiElement, text: String, rootContexts: Boolean): Collection<PsiFileSystemItem> {
  // For example, "~lib/a.css" gives hasTilde true and actualText "lib/a.css".
  val hasTilde = text.startsWith("~")
  val actualText = if (hasTilde) text.substring(1) else text
  val elements = JSParsedPathElement.Parser.parseReferenceText(actualText, false)

  return mutableSetOf<PsiFileSystemItem>().apply {
    val contributors = JSModuleReferenceContributor.getSortedExtensions()

    fun processContributors(text: String, elements:Array<JSParsedPathElement>, hasTilde: Boolean) {
      for (contributor in contributors) {
        if (contributor is JSFileReferenceContextBuilder) {
          val context = contributor.createFileReferenceContext(text, element) ?: continue

          // createMaybeSingletonList turns a null synthetic context into an empty list, so a
          // contributor that finds nothing adds nothing.
          addAll(ContainerUtil.createMaybeSingletonList(getSyntheticResolveContext(element, context, elements, text, hasTilde)))
        }
      }
    }
    processContributors(actualText, elements, hasTilde)

    addAll(simpleJavaScriptRoots(element, elements, actualText, hasTilde, rootContexts))


    // Because && binds tighter than ||, the length check applies only to the single-completion
    // case. A lone "~" keeps its completion item, while an empty result always triggers the retry.
    if (hasTilde && (isEmpty() || /* tilde point to what we provide as completion*/(size == 1 && first() is TildeFileSystemItemCompletion/*let tilde point to something real if possible*/) && text.length > 1) ) {
      val originalElements = JSParsedPathElement.Parser.parseReferenceText(text, false)

      // hasTilde is false here, so "~" is treated as an ordinary first path segment.
      processContributors(text, originalElements, false) //also try absolute that starts with ~
      addAll(simpleJavaScriptRoots(element, originalElements, text, false, rootContexts))
    }

  }

}
