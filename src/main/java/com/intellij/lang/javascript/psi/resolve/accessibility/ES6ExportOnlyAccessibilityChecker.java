package com.intellij.lang.javascript.psi.resolve.accessibility;

import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifierAlias;
import com.intellij.lang.javascript.psi.resolve.AccessibilityProcessingHandler;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A name that a module only exports (`export { a as b }`, `export { x } from "./m"`) is what other modules import; it is no
 * binding of the module itself, so inside that module it is not accessible.
 */
public final class ES6ExportOnlyAccessibilityChecker implements JSAccessibilityChecker {
  public static final ES6ExportOnlyAccessibilityChecker INSTANCE = new ES6ExportOnlyAccessibilityChecker();

  private ES6ExportOnlyAccessibilityChecker() {
  }

  @Override
  public boolean isAvailable(@NotNull AccessibilityProcessingHandler handler, @NotNull SinkResolveProcessor<?> processor) {
    return true;
  }

  @Override
  public @Nullable JSResolveResult.ProblemKind check(@Nullable PsiElement place, @NotNull PsiElement element) {
    if (place == null || !(element instanceof ES6ExportSpecifier || element instanceof ES6ExportSpecifierAlias)) return null;
    PsiFile placeFile = place.getContainingFile();
    return placeFile != null && placeFile.equals(element.getContainingFile()) ? JSResolveResult.ProblemKind.ELEMENT_IS_NOT_ACCESSIBLE : null;
  }
}
