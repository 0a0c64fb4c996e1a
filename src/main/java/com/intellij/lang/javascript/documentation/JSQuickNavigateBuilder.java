package com.intellij.lang.javascript.documentation;

import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the short information shown for a JavaScript element (quick navigation, hover).
 */
public abstract class JSQuickNavigateBuilder {
  /**
   * The element the information is built for: a leaf (a token) stands for its parent; otherwise the element's original
   * (source) element.
   */
  public static @NotNull PsiElement getOriginalElementOrParentIfLeaf(@NotNull PsiElement element) {
    if (element.getFirstChild() == null && element.getParent() != null) {
      return element.getParent();
    }
    return element.getOriginalElement();
  }

  /** The name, shown as code of the element's language (HTML). */
  public static @NotNull String buildHtmlForName(@NotNull PsiElement element, @NotNull String name) {
    CharSequence html = JSHtmlHighlightingUtil.tryGetHtmlHighlighting(element, name, null, 0, name.length());
    return html != null ? html.toString() : name;
  }

  /** The definition line of the element (HTML); null where the element has none. */
  public abstract @Nullable String getQuickNavigateInfoForNavigationElement(@NotNull PsiElement element,
                                                                            @NotNull PsiElement originalElement,
                                                                            boolean jsDoc);

  /** The definition of a function with the given parameters and return type, as documentation shows it (HTML). */
  public abstract @NotNull CharSequence getFunctionDefinitionWithHighlighting(@NotNull JSFunctionItem functionItem,
                                                                              @NotNull Collection<JSDocParameterInfoPrinter> parameters,
                                                                              @NotNull JSDocBuilderSimpleInfo returnInfo,
                                                                              @NotNull PsiElement originalElement,
                                                                              boolean jsDoc);
}
