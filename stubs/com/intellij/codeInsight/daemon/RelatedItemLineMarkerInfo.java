// Stand-in for the host platform's RelatedItemLineMarkerInfo: a line marker that leads to related items.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Function;
import java.util.function.Supplier;

public class RelatedItemLineMarkerInfo<T extends PsiElement> extends LineMarkerInfo<T> {
  private java.util.function.Supplier<? extends java.util.Collection<? extends com.intellij.navigation.GotoRelatedItem>> myTargets = java.util.List::of;

  /** A marker whose tooltip comes from the host's Function and whose related items the factory makes on request. */
  public RelatedItemLineMarkerInfo(@NotNull T element, @NotNull TextRange range, Icon icon, @Nullable com.intellij.util.Function<? super T, String> tooltipProvider,
                                   @Nullable GutterIconNavigationHandler<T> navHandler, @NotNull GutterIconRenderer.Alignment alignment,
                                   @NotNull com.intellij.openapi.util.NotNullFactory<? extends java.util.Collection<? extends com.intellij.navigation.GotoRelatedItem>> targets) {
    super(element, range, icon, tooltipProvider == null ? null : tooltipProvider::fun, navHandler, alignment,
          () -> tooltipProvider == null ? "" : tooltipProvider.fun(element));
    myTargets = targets::create;
  }

  public @NotNull java.util.Collection<? extends com.intellij.navigation.GotoRelatedItem> createGotoRelatedItems() {
    return myTargets.get();
  }

  /**
   * This constructor takes no related items, so createGotoRelatedItems returns an empty list in
   * this stub, unlike the platform's constructors, which each take a factory of related items.
   */
  public RelatedItemLineMarkerInfo(@NotNull T element, @NotNull TextRange range, Icon icon, @Nullable Function<? super T, String> tooltipProvider,
                                   @Nullable GutterIconNavigationHandler<T> navHandler, @NotNull GutterIconRenderer.Alignment alignment,
                                   @NotNull Supplier<String> accessibleNameProvider) {
    super(element, range, icon, tooltipProvider, navHandler, alignment, accessibleNameProvider);
  }
}
