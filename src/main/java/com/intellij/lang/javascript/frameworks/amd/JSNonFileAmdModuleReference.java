package com.intellij.lang.javascript.frameworks.amd;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.GlobalSearchScope;

import org.jetbrains.annotations.NotNull;

/**
 * A soft reference from an AMD dependency name to the modules that define calls declare under that name,
 * e.g. 'utils' in require(['utils'], ...) to define('utils', [...], function() {}).
 */
public class JSNonFileAmdModuleReference extends PsiPolyVariantReferenceBase<PsiElement> {
  private final @NotNull String myModuleName;

  public JSNonFileAmdModuleReference(@NotNull PsiElement element, @NotNull String moduleName) {
    super(element, rangeOf(element, moduleName), true);
    myModuleName = moduleName;
  }

  /**
   * The name's last occurrence in the literal: loader prefixes and query parts before it are cut by the contributor.
   */
  private static TextRange rangeOf(@NotNull PsiElement element, @NotNull String moduleName) {
    int start = element.getText().lastIndexOf(moduleName);
    return start < 0 ? null : TextRange.from(start, moduleName.length());
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    return PsiElementResolveResult.createResults(
      JSAmdModulesIndex.findNamedAmdModules(myElement, myModuleName, GlobalSearchScope.allScope(myElement.getProject())));
  }
}
