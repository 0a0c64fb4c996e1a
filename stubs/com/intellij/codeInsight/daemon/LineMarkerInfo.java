// Stand-in for the host platform's LineMarkerInfo: a gutter icon for an element's range, with its tooltip and click handler.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

public class LineMarkerInfo<T extends PsiElement> {
  private final T myElement;
  private final Icon myIcon;
  private final @Nullable Function<? super T, String> myTooltipProvider;
  private final @Nullable GutterIconNavigationHandler<T> myNavigationHandler;
  private final GutterIconRenderer.Alignment myAlignment;
  private final @Nullable Supplier<String> myAccessibleNameProvider;
  public final int startOffset;
  public final int endOffset;

  public LineMarkerInfo(@NotNull T element, @NotNull TextRange range, Icon icon, @Nullable Function<? super T, String> tooltipProvider,
                        @Nullable GutterIconNavigationHandler<T> navHandler, @NotNull GutterIconRenderer.Alignment alignment,
                        @NotNull Supplier<String> accessibleNameProvider) {
    myElement = element;
    startOffset = range.getStartOffset();
    endOffset = range.getEndOffset();
    myIcon = icon;
    myTooltipProvider = tooltipProvider;
    myNavigationHandler = navHandler;
    myAlignment = alignment;
    myAccessibleNameProvider = accessibleNameProvider;
  }

  public @Nullable T getElement() {
    return myElement;
  }

  public Icon getIcon() {
    return myIcon;
  }

  /**
   * No validity check is made here. The platform gives null once the element is no longer valid.
   */
  public String getLineMarkerTooltip() {
    return myTooltipProvider == null || myElement == null ? null : myTooltipProvider.apply(myElement);
  }

  public GutterIconNavigationHandler<T> getNavigationHandler() {
    return myNavigationHandler;
  }

  /**
   * Gives a renderer even when the icon is null. The platform gives null for a marker without an
   * icon.
   */
  public GutterIconRenderer createGutterRenderer() {
    return new LineMarkerGutterIconRenderer<>(this);
  }

  /** The gutter renderer of a line marker: its icon, tooltip and alignment. */
  public static class LineMarkerGutterIconRenderer<T extends PsiElement> extends GutterIconRenderer {
    private final LineMarkerInfo<T> myInfo;

    public LineMarkerGutterIconRenderer(@NotNull LineMarkerInfo<T> info) {
      myInfo = info;
    }

    public @NotNull LineMarkerInfo<T> getLineMarkerInfo() {
      return myInfo;
    }

    @Override
    public @NotNull Icon getIcon() {
      return myInfo.getIcon();
    }

    @Override
    public @Nullable String getTooltipText() {
      return myInfo.getLineMarkerTooltip();
    }

    @Override
    public @NotNull Alignment getAlignment() {
      return myInfo.myAlignment;
    }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof LineMarkerGutterIconRenderer && ((LineMarkerGutterIconRenderer<?>)obj).myInfo == myInfo;
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(myInfo.getElement());
    }
  }
}
