// Stand-in for the host platform's ParameterInfoUIContext: one line of a parameter hint being drawn.
package com.intellij.lang.parameterInfo;

import com.intellij.psi.PsiElement;

import java.awt.Color;

public interface ParameterInfoUIContext {
  PsiElement getParameterOwner();

  int getCurrentParameterIndex();

  Color getDefaultParameterColor();

  /** Sets the line's text, with the range from highlightStartOffset to highlightEndOffset (-1: none) highlighted. */
  String setupUIComponentPresentation(String text, int highlightStartOffset, int highlightEndOffset,
                                     boolean isDisabled, boolean strikeout, boolean isDisabledBeforeHighlight, Color background);
}
