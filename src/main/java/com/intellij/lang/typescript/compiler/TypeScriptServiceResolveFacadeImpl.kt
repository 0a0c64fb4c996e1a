/*
 * Resolves a qualified reference through the TypeScript language service as a fallback. It runs
 * only when the registry flag is on and the service reports a qualifier type other than any, then
 * keeps the service's definition targets that match the referenced name.
 */
package com.intellij.lang.typescript.compiler

import com.intellij.lang.javascript.ecmascript6.TypeScriptServiceResolveFacade
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.resolve.JSResolveResult
import com.intellij.lang.typescript.documentation.TypeScriptQuickNavigateBuilder
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.ResolveResult
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class TypeScriptServiceResolveFacadeImpl : TypeScriptServiceResolveFacade {
  override fun doResolve(
    ref: JSReferenceExpression,
    referencedName: String,
    incompleteCode: Boolean
  ): Array<ResolveResult>? {

    if (!Registry.`is`("typescript.service.based.fallback.resolve")) return null

    // Unqualified references return null at once, so only member accesses such as a.b reach the
    // service.
    val qualifier = ref.qualifier ?: return null

    // A missing service result counts as uninteresting, and so does one ending in ': any'; both
    // stop the fallback.
    val hasNoInterestingType = TypeScriptQuickNavigateBuilder.getServiceResult(qualifier)?.endsWith(": any") ?: true
    if (hasNoInterestingType) return null

    val elements = getServiceNavigationTargets(ref) ?: return null
    // Only named elements whose name equals referencedName exactly are kept; for a.foo, a target
    // named foo stays and one named bar is dropped.
    val validElements = elements.filter { it is JSNamedElement && it.name == referencedName }

    if (validElements.isEmpty()) {
      // In unit test mode, unmatched targets are still returned unfiltered when the service found
      // any.
      if (ApplicationManager.getApplication().isUnitTestMode && elements.isNotEmpty()) {
        return JSResolveResult.toResolveResults(elements.toList())
      }
      return null
    }

    return JSResolveResult.toResolveResults(validElements.toList())
  }
}
