package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Resolves dotted names at a place of an ES6 module: a name brought in by an import specifier stands for what the specifier
 * imports.
 */
public class ES6QualifiedNameResolver {
  private final @NotNull PsiElement myPlace;

  public ES6QualifiedNameResolver(@NotNull PsiElement place) {
    myPlace = place;
  }

  public @NotNull Collection<? extends PsiElement> resolveQualifiedName(@NotNull String qualifiedName) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement element : JSImportHandler.getInstance().resolveMainElementName(qualifiedName, myPlace, JSContext.UNKNOWN).getElements()) {
      if (element instanceof ES6ImportExportSpecifier) {
        result.addAll(JSResolveUtil.getValidResults(ES6PsiUtil.resolveSymbolForSpecifier((ES6ImportExportSpecifier)element)));
      }
      else {
        result.add(element);
      }
    }
    return result;
  }
}
