/*
 * Supplies definition-search results for elements declared in TypeScript definition files by
 * mapping them to their source elements through the project's TypeScriptDeclarationMappings. An
 * imported binding is first swapped for the single element it resolves to, with a default export
 * unwrapped to the exported element. TypeScript sources are reported first. JS sources or a
 * searchable stub are reported only when no TypeScript source exists and the search is deep.
 */
package com.intellij.lang.typescript.search;

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.typescript.psi.TypeScriptDeclarationMappings;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.searches.DefinitionsScopedSearch;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptDeclarationDefinitionsSearch extends QueryExecutorBase<PsiElement, DefinitionsScopedSearch.SearchParameters> {

  private TypeScriptDeclarationDefinitionsSearch() {
    // Passing true makes the base class run processQuery inside a read action, which the resolve
    // and mapping calls below rely on.
    super(true);
  }

  @Override
  public void processQuery(@NotNull DefinitionsScopedSearch.SearchParameters queryParameters, @NotNull Processor<? super PsiElement> consumer) {
    PsiElement element = queryParameters.getElement();
    if (element instanceof ES6ImportedBinding) {
      Collection<PsiElement> elements = ((ES6ImportedBinding)element).findReferencedElements();
      // Zero or several resolved targets leave the binding itself as the element to check.
      if (elements.size() == 1) {
        PsiElement candidate = ContainerUtil.getFirstItem(elements);
        element = candidate instanceof ES6ExportDefaultAssignment ? ((ES6ExportDefaultAssignment)candidate).getStubSafeElement() : candidate;
      }
    }

    // The cast on the next line relies on this check, which also requires the containing file's
    // name to mark it as a definition file.
    if (!checkContext(element)) return;
    JSQualifiedNamedElement jsQualifiedNamedElement = (JSQualifiedNamedElement)element;
    Project project = element.getProject();

    TypeScriptDeclarationMappings declarationMappings = TypeScriptDeclarationMappings.getInstance(project);
    Collection<? extends PsiElement> elements = declarationMappings.getTSSourceElements(jsQualifiedNamedElement);
    elements.forEach(consumer::process);

    // For example, one TypeScript source found means the JS fallback is skipped even in a deep
    // search.
    if (elements.size() > 0 || !queryParameters.isCheckDeep()) return;

    elements = declarationMappings.getJSSourceElementsOrSearchableStub(jsQualifiedNamedElement);
    elements.forEach(consumer::process);
  }

  @Contract(value = "null->false")
  public boolean checkContext(@Nullable PsiElement element) {
    return element instanceof JSQualifiedNamedElement && TypeScriptUtil.isDefinitionFile(element.getContainingFile().getName());
  }
}
