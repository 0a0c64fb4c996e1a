package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Resolves TypeScript names at a place, following imports to what they bring in.
 */
public class TypeScriptQualifiedNameResolver {
  private final @NotNull JSExpression myPlace;

  public TypeScriptQualifiedNameResolver(@NotNull JSExpression place) {
    myPlace = place;
  }

  /**
   * The declarations an element stands for: what an import specifier or imported binding brings in (followed through
   * further imports), else the element itself.
   */
  public @NotNull Collection<PsiElement> expandElement(@NotNull PsiElement element) {
    List<PsiElement> result = new ArrayList<>();
    expand(element, result, new HashSet<>());
    return result;
  }

  private static void expand(@NotNull PsiElement element, @NotNull List<PsiElement> result, @NotNull Set<PsiElement> visited) {
    if (!visited.add(element)) return;
    Collection<PsiElement> targets;
    if (element instanceof ES6ImportExportSpecifier) {
      targets = JSResolveUtil.getValidResults(ES6PsiUtil.resolveSymbolForSpecifier((ES6ImportExportSpecifier)element));
    }
    else if (element instanceof ES6ImportedBinding) {
      targets = JSResolveResult.resolveChildReferences(element);
    }
    else {
      result.add(element);
      return;
    }
    for (PsiElement target : targets) {
      expand(target, result, visited);
    }
  }
}
