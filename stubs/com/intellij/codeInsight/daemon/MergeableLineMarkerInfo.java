// Stand-in for the host platform's MergeableLineMarkerInfo: a line marker that may share one gutter icon with the others on its line.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class MergeableLineMarkerInfo<T extends PsiElement> extends LineMarkerInfo<T> {
  private final @Nullable Function<? super PsiElement, String> myPresentationProvider;

  public MergeableLineMarkerInfo(@NotNull T element, @NotNull TextRange textRange, Icon icon, @Nullable Function<? super T, String> tooltipProvider,
                                 @Nullable Function<? super PsiElement, String> presentationProvider,
                                 @Nullable GutterIconNavigationHandler<T> navHandler, @NotNull GutterIconRenderer.Alignment alignment,
                                 @NotNull Supplier<String> accessibleNameProvider) {
    super(element, textRange, icon, tooltipProvider, navHandler, alignment, accessibleNameProvider);
    myPresentationProvider = presentationProvider;
  }

  public MergeableLineMarkerInfo(@NotNull T element, @NotNull TextRange textRange, Icon icon, @Nullable Function<? super T, String> tooltipProvider,
                                 @Nullable GutterIconNavigationHandler<T> navHandler, @NotNull GutterIconRenderer.Alignment alignment,
                                 @NotNull Supplier<String> accessibleNameProvider) {
    this(element, textRange, icon, tooltipProvider, null, navHandler, alignment, accessibleNameProvider);
  }

  public abstract boolean canMergeWith(@NotNull MergeableLineMarkerInfo<?> info);

  public abstract Icon getCommonIcon(@NotNull List<? extends MergeableLineMarkerInfo<?>> infos);

  /** The marker's text in the list shown for merged markers. */
  public @Nullable String getElementPresentation(@NotNull PsiElement element) {
    return myPresentationProvider == null ? element.getText() : myPresentationProvider.apply(element);
  }
}
