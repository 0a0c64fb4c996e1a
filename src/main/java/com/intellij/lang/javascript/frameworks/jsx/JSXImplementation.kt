/*
 * Lets JSX support be supplied by extensions: each registered implementation says through
 * isApplicable which PSI elements it handles. The companion helpers pick the first applicable
 * implementation for the element at hand and forward the call to it. createLibraryScope turns that
 * implementation's library files into a search scope of the element's project.
 */
package com.intellij.lang.javascript.frameworks.jsx

import com.intellij.lang.javascript.config.JSXNamespaceInfo
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlTag
import kotlin.jvm.JvmStatic

interface JSXImplementation {
  fun isApplicable(psiElement: PsiElement): Boolean
  fun resolveComponent(context: XmlTag): JSXComponent
  fun resolveCall(result: JSCallExpression): Collection<PsiElement>
  fun getLibraries(): Set<VirtualFile>

  /**
   * @param localOrImported can be element resolved from xml tag name, from file context element or
   * from context of one of previously mentioned.
   */
  fun getContext(localOrImported: PsiElement): PsiElement
  fun calcNamespaceInfo(context: PsiElement): JSXNamespaceInfo
  fun getJsxChildInstance(scopeElement: PsiElement, name: String): JSType

  companion object {
    /**
     * Implementations are found under this extension point id, in registration order.
     */
    val EP_NAME = ExtensionPointName.create<JSXImplementation>("JavaScript.jsxImplementation")

    @JvmStatic
    fun getImplementation(context: PsiElement): JSXImplementation {
      // The !! throws if no registered implementation accepts the element, so every helper below
      // needs at least one applicable implementation.
      return EP_NAME.findFirstSafe { it.isApplicable(context) }!!
    }

    @JvmStatic
    fun getComponent(context: XmlTag): JSXComponent {
      return getImplementation(context).resolveComponent(context)
    }

    @JvmStatic
    fun resolveCallExpression(call: JSCallExpression): Collection<PsiElement> {
      return getImplementation(call).resolveCall(call)
    }

    @JvmStatic
    fun getContextElement(localOrImported: PsiElement): PsiElement {
      return getImplementation(localOrImported).getContext(localOrImported)
    }

    @JvmStatic
    fun createLibraryScope(context: PsiElement): GlobalSearchScope {
      val files = getImplementation(context).getLibraries()
      // The scope holds exactly the returned files, so an empty set yields a scope that matches
      // nothing.
      return GlobalSearchScope.filesScope(context.project, files)
    }
  }
}
