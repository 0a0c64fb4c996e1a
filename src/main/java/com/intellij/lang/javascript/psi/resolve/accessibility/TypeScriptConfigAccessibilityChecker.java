/*
 * Reports a TypeScript declaration from another file as needing inclusion when the two files map
 * to different tsconfig files. check narrows step by step: both sides TypeScript, both in files,
 * different files, both covered by a config; only then are the config files compared. Any missing
 * piece means no problem is reported.
 */
package com.intellij.lang.javascript.psi.resolve.accessibility;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.resolve.AccessibilityProcessingHandler;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A declaration in another TypeScript file is visible from a TypeScript file only where both belong to the same tsconfig
 * project: one that another config takes in must first be included in the config of the place.
 */
public final class TypeScriptConfigAccessibilityChecker implements JSAccessibilityChecker {
  public static final TypeScriptConfigAccessibilityChecker INSTANCE = new TypeScriptConfigAccessibilityChecker();

  private TypeScriptConfigAccessibilityChecker() {
  }

  @Override
  public boolean isAvailable(@NotNull AccessibilityProcessingHandler handler, @NotNull SinkResolveProcessor<?> processor) {
    return true;
  }

  @Override
  public @Nullable JSResolveResult.ProblemKind check(@Nullable PsiElement place, @NotNull PsiElement element) {
    // JavaScript on either side is outside this rule.
    if (place == null || !DialectDetector.isTypeScript(place) || !DialectDetector.isTypeScript(element)) return null;
    PsiFile placeFile = place.getContainingFile();
    PsiFile elementFile = element.getContainingFile();
    // Declarations in the place's own file are always visible here.
    if (placeFile == null || elementFile == null || placeFile.equals(elementFile)) return null;
    TypeScriptConfig placeConfig = TypeScriptConfigUtil.getConfigForPsiFile(placeFile);
    TypeScriptConfig elementConfig = TypeScriptConfigUtil.getConfigForPsiFile(elementFile);
    // A file that no config covers gets no verdict, so the declaration stays usable.
    if (placeConfig == null || elementConfig == null) return null;
    // Objects.equals treats two null config files as equal; a place under one config and an
    // element under another gives TS_NEED_TO_BE_INCLUDED_TO_CONFIG.
    return Objects.equals(placeConfig.getConfigFile(), elementConfig.getConfigFile())
           ? null
           : JSResolveResult.ProblemKind.TS_NEED_TO_BE_INCLUDED_TO_CONFIG;
  }
}
