// Stand-in for the host platform's HighlightInfoType: the kind of a highlight, its severity and the style it is drawn with.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Here this is a class with a public constructor; in the platform HighlightInfoType is an
 * interface, and types are made through HighlightInfoTypeImpl.
 */
public class HighlightInfoType {
  public static final HighlightInfoType ERROR = new HighlightInfoType(HighlightSeverity.ERROR, TextAttributesKey.createTextAttributesKey("ERRORS_ATTRIBUTES"));
  public static final HighlightInfoType WARNING = new HighlightInfoType(HighlightSeverity.WARNING, TextAttributesKey.createTextAttributesKey("WARNING_ATTRIBUTES"));
  public static final HighlightInfoType WEAK_WARNING = new HighlightInfoType(HighlightSeverity.WEAK_WARNING, TextAttributesKey.createTextAttributesKey("INFO_ATTRIBUTES"));
  public static final HighlightInfoType INFORMATION = new HighlightInfoType(HighlightSeverity.INFORMATION, TextAttributesKey.createTextAttributesKey("INFORMATION_ATTRIBUTES"));
  /** The severity of silent symbol-colouring annotations: just above information. */
  public static final HighlightSeverity SYMBOL_TYPE_SEVERITY = new HighlightSeverity("SYMBOL_TYPE_SEVERITY", HighlightSeverity.INFORMATION.myVal + 3);

  private final HighlightSeverity mySeverity;
  private final TextAttributesKey myAttributesKey;

  public HighlightInfoType(@NotNull HighlightSeverity severity, @NotNull TextAttributesKey attributesKey) {
    mySeverity = severity;
    myAttributesKey = attributesKey;
  }

  public @NotNull HighlightSeverity getSeverity(@Nullable PsiElement psiElement) {
    return mySeverity;
  }

  public @NotNull TextAttributesKey getAttributesKey() {
    return myAttributesKey;
  }
}
