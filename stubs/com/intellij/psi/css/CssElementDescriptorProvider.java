// Stand-in for the CSS plug-in's extension that supplies descriptors of CSS properties, functions and at-rules.
package com.intellij.psi.css;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.css.descriptor.CssFunctionDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;

public abstract class CssElementDescriptorProvider {
  public abstract boolean isMyContext(@Nullable PsiElement context);

  public PsiElement @NotNull [] getDeclarationsForSimpleSelector(@NotNull CssSimpleSelector selector) {
    return PsiElement.EMPTY_ARRAY;
  }

  public @NotNull Collection<? extends CssFunctionDescriptor> findFunctionDescriptors(@NotNull String functionName,
                                                                                     @Nullable PsiElement context) {
    return Collections.emptyList();
  }

  public boolean skipUnknownAtRuleCheck(@NotNull CssAtRule atRule) {
    return false;
  }

  /**
   * A reference to the class (or id) name at start..end of the element. The stand-in has no index of stylesheet selectors, so
   * the soft reference resolves to nothing.
   */
  public @NotNull PsiReference getStyleReference(@NotNull PsiElement element, int start, int end, boolean caseSensitive) {
    return new com.intellij.psi.css.resolve.CssClassOrIdReference(element, new TextRange(start, end)) {
      @Override
      public @Nullable PsiElement resolve() {
        return null;
      }
    };
  }
}
