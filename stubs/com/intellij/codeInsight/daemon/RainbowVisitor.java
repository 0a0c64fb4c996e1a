// Stand-in for the host platform's RainbowVisitor: a highlight visitor giving each name its own rainbow colour.
package com.intellij.codeInsight.daemon;

import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.HighlightVisitor;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderEx;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public abstract class RainbowVisitor implements HighlightVisitor {
  /**
   * One highlighter is made with the visitor and reused on every run, built without a colour
   * scheme; the platform's RainbowVisitor makes a new one from the holder's colour scheme in each
   * analyze.
   */
  private final RainbowHighlighter myHighlighter = new RainbowHighlighter();
  private List<HighlightInfo> myHolder;

  @Override
  public abstract @NotNull HighlightVisitor clone();

  @Override
  public boolean analyze(@NotNull PsiFile file, boolean updateWholeFile, @NotNull List<HighlightInfo> holder, @NotNull Runnable action) {
    myHolder = holder;
    try {
      action.run();
    }
    finally {
      myHolder = null;
    }
    return true;
  }

  protected @NotNull RainbowHighlighter getHighlighter() {
    return myHighlighter;
  }

  protected void addInfo(@Nullable HighlightInfo info) {
    if (info != null && myHolder != null) myHolder.add(info);
  }

  /** [rainbowElement]'s range in the colour of [name] among the names of [context]. */
  protected @NotNull HighlightInfo getInfo(@NotNull PsiElement context, @NotNull PsiElement rainbowElement, @NotNull String name,
                                           @NotNull TextAttributesKey colorKey) {
    int colorIndex = UsedColors.getOrAddColorIndex((UserDataHolderEx)context, name, myHighlighter.getColorsCount());
    TextRange range = rainbowElement.getTextRange();
    return myHighlighter.getInfo(colorIndex, range.getStartOffset(), range.getEndOffset(), colorKey);
  }
}
