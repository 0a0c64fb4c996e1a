// Stand-in for the host platform's CodeVisionProviderBase: a lens provider that puts one text over each element it accepts,
// computed with the file's highlighting.
package com.intellij.codeInsight.hints.codeVision;

import com.intellij.codeInsight.codeVision.CodeVisionRelativeOrdering;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

public abstract class CodeVisionProviderBase {
  /** A lens's text and the count it shows. */
  public static class CodeVisionInfo {
    private final String myText;
    private final Integer myCount;

    /**
     * countIsExact is dropped in this stub, unlike the platform's CodeVisionInfo, which keeps it.
     */
    public CodeVisionInfo(@NotNull String text, @Nullable Integer count, boolean countIsExact) {
      myText = text;
      myCount = count;
    }

    public CodeVisionInfo(@NotNull String text, @Nullable Integer count) {
      this(text, count, true);
    }

    public @NotNull String getText() {
      return myText;
    }

    public @Nullable Integer getCount() {
      return myCount;
    }
  }

  public abstract boolean acceptsFile(@NotNull PsiFile file);

  public abstract boolean acceptsElement(@NotNull PsiElement element);

  public abstract @Nullable String getHint(@NotNull PsiElement element, @NotNull PsiFile file);

  public @Nullable CodeVisionInfo getVisionInfo(@NotNull PsiElement element, @NotNull PsiFile file) {
    String hint = getHint(element, file);
    return hint != null ? new CodeVisionInfo(hint, null) : null;
  }

  public abstract void handleClick(@NotNull Editor editor, @NotNull PsiElement element, @Nullable MouseEvent event);

  public void logClickToFUS(@NotNull PsiElement element, @NotNull String hint) {
  }

  public abstract @NotNull String getId();

  public abstract @NotNull List<CodeVisionRelativeOrdering> getRelativeOrderings();

  /** The lenses of a file: each accepted element's range with its lens text, in file order. */
  public @NotNull List<Pair<TextRange, String>> computeForEditor(@NotNull Editor editor, @NotNull PsiFile file) {
    List<Pair<TextRange, String>> lenses = new ArrayList<>();
    if (!acceptsFile(file)) return lenses;
    for (PsiElement element : PsiTreeUtil.findChildrenOfType(file, PsiElement.class)) {
      if (!acceptsElement(element)) continue;
      CodeVisionInfo info = getVisionInfo(element, file);
      // Each range here is the element's whole text range; the platform's provider leaves out the
      // element's leading comments and whitespace.
      if (info != null) lenses.add(Pair.create(element.getTextRange(), info.getText()));
    }
    return lenses;
  }
}
