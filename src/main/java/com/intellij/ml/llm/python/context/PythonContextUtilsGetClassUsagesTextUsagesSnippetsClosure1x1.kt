/*
 * Collects, inside a read action, every reference to one Python method within the given search
 * scope. The instance is itself a suspend function value taking a CoroutineScope, so it can be
 * passed wherever such a lambda is expected.
 */
package com.intellij.ml.llm.python.context

import com.intellij.openapi.application.readAction
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.jetbrains.python.psi.PyFunction
import kotlinx.coroutines.CoroutineScope

internal class PythonContextUtilsGetClassUsagesTextUsagesSnippetsClosure1x1(
  private val method: PyFunction,
  private val scope: GlobalSearchScope,
) : suspend (CoroutineScope) -> Collection<PsiReference> {
  /**
   * The references to one method of the class within the project scope.
   */
  override suspend fun invoke(coroutineScope: CoroutineScope): Collection<PsiReference> =
    readAction { ReferencesSearch.search(method, scope).findAll() }
}
