// Stand-in for the host platform's HighlightInfo: a highlighted range of a file and the text attributes it is drawn with.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class HighlightInfo {
  public final int startOffset;
  public final int endOffset;
  public final TextAttributesKey forcedTextAttributesKey;

  public HighlightInfo(int startOffset, int endOffset, @NotNull TextAttributesKey forcedTextAttributesKey) {
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.forcedTextAttributesKey = forcedTextAttributesKey;
  }

  private HighlightSeverity mySeverity = HighlightSeverity.INFORMATION;
  private String myDescription;
  private String myToolTip;
  private boolean myAfterEndOfLine;
  private final List<IntentionAction> myFixes = new ArrayList<>();

  public @NotNull HighlightSeverity getSeverity() {
    return mySeverity;
  }

  public @Nullable String getDescription() {
    return myDescription;
  }

  public @Nullable String getToolTip() {
    return myToolTip;
  }

  public boolean isAfterEndOfLine() {
    return myAfterEndOfLine;
  }

  public @NotNull List<IntentionAction> getFixes() {
    return myFixes;
  }

  public static @NotNull ProblemHighlightType convertSeverityToProblemHighlight(@NotNull HighlightSeverity severity) {
    if (severity == HighlightSeverity.ERROR) return ProblemHighlightType.ERROR;
    if (severity == HighlightSeverity.WARNING) return ProblemHighlightType.WARNING;
    if (severity == HighlightSeverity.INFORMATION) return ProblemHighlightType.INFORMATION;
    return ProblemHighlightType.WEAK_WARNING;
  }

  public static @NotNull Builder newHighlightInfo(@NotNull HighlightInfoType type) {
    return new Builder(type);
  }

  /** Gathers a highlight's range, texts and fixes; create() makes it. */
  public static final class Builder {
    private final HighlightInfoType myType;
    private TextRange myRange;
    private TextAttributesKey myAttributesKey;
    private String myDescription;
    private String myToolTip;
    private boolean myEndOfLine;
    private final List<IntentionAction> myFixes = new ArrayList<>();

    private Builder(@NotNull HighlightInfoType type) {
      myType = type;
    }

    public @NotNull Builder range(@NotNull TextRange range) {
      myRange = range;
      return this;
    }

    public @NotNull Builder range(@NotNull PsiElement element) {
      return range(element.getTextRange());
    }

    public @NotNull Builder textAttributes(@NotNull TextAttributesKey attributesKey) {
      myAttributesKey = attributesKey;
      return this;
    }

    public @NotNull Builder descriptionAndTooltip(@NotNull String description) {
      myDescription = description;
      myToolTip = description;
      return this;
    }

    public @NotNull Builder description(@NotNull String description) {
      myDescription = description;
      return this;
    }

    public @NotNull Builder escapedToolTip(@NotNull String toolTip) {
      myToolTip = toolTip;
      return this;
    }

    public @NotNull Builder endOfLine() {
      myEndOfLine = true;
      return this;
    }

    /**
     * This stub keeps only the action and ignores the options, display name, fix range and key,
     * which the platform records with the fix.
     */
    public @NotNull Builder registerFix(@NotNull IntentionAction action, @Nullable List<?> options, @Nullable String displayName,
                                        @Nullable TextRange fixRange, @Nullable HighlightDisplayKey key) {
      myFixes.add(action);
      return this;
    }

    /**
     * Never returns null in this stub, whereas the platform's create() gives null when a highlight
     * filter drops the highlight.
     */
    public @Nullable HighlightInfo create() {
      HighlightInfo info = new HighlightInfo(myRange.getStartOffset(), myRange.getEndOffset(),
                                             myAttributesKey != null ? myAttributesKey : myType.getAttributesKey());
      info.mySeverity = myType.getSeverity(null);
      info.myDescription = myDescription;
      info.myToolTip = myToolTip;
      info.myAfterEndOfLine = myEndOfLine;
      info.myFixes.addAll(myFixes);
      return info;
    }
  }
}
