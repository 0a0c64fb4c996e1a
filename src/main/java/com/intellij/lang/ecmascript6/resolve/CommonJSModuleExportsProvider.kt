/*
 * Feeds CommonJS-style exports of a JS file or embedded module to a module-elements processor, and
 * does so only for weak lookups. Members of the `exports` namespace and then the `module.exports`
 * namespace are gathered through the class resolver. When the processor carries a name,
 * private-looking members are filtered out.
 */
package com.intellij.lang.ecmascript6.resolve

import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil.JSDelegatingModuleElementsProcessor
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil.isEmbeddedModule
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSPsiElementBase
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList
import com.intellij.lang.javascript.psi.resolve.JSClassResolver
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor
import com.intellij.lang.javascript.refactoring.JSVisibilityUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveState
import com.intellij.util.Processor

class CommonJSModuleExportsProvider : JSModuleExportsProvider {

  override fun processExports(scope: PsiElement,
                              processor: JSModuleElementsProcessor, weak: Boolean): Boolean {
    // `&&` binds tighter than `||`, so the method returns true with no work unless weak is set and
    // the scope is a JSFile or embedded module; for example, a non-weak lookup in a JSFile passes
    // straight on.
    if (!isEmbeddedModule(scope) && scope !is JSFile || !weak) return true

    val name = when (processor) {
      is ResolveProcessor -> processor.name
      is JSDelegatingModuleElementsProcessor -> processor.myDelegate.name
      else -> null
    }

    val namespaceMembersProcessor = Processor<JSPsiElementBase> {
      // A null name means the processor type is not recognized, so every member goes through
      // unfiltered; a false from execute tells the resolver to stop.
      if (name == null || isAccessible(it)) {
        processor.execute(it, ResolveState.initial())
      }
      else true
    }
    val containingFile = scope.containingFile
    // `module.exports` is scanned only if the `exports` pass returned true, because `&&`
    // short-circuits once the processor asks to stop.
    return JSClassResolver.getInstance().processNamespaceMembers("exports", containingFile, namespaceMembersProcessor)
           && JSClassResolver.getInstance().processNamespaceMembers("module.exports", containingFile, namespaceMembersProcessor)
  }

  private fun isAccessible(element: JSPsiElementBase): Boolean {
    // A member counts as hidden if it is declared PRIVATE or its name matches the private-symbol
    // heuristic of JSVisibilityUtil.
    return element.accessType != JSAttributeList.AccessType.PRIVATE && !JSVisibilityUtil.seemsToBePrivateSymbol(element.name)
  }
}
