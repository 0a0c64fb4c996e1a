/*
 * Maps both reference-building entry points of JSModuleReferenceContributor onto one abstract
 * getReferences, passing a flag that says which entry point was called. Both entry points are
 * final, so a subclass supplies only getReferences and branches on that flag.
 */
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Deprecated for removal, so new contributors should implement JSModuleReferenceContributor
 * directly.
 */
@Deprecated(forRemoval = true)
public abstract class JSBaseModuleReferenceContributor implements JSModuleReferenceContributor {

  @Override
  @Deprecated final public PsiReference @NotNull [] getCommonJSModuleReferences(@NotNull String unquotedEscapedText,
                                                                                @NotNull PsiElement host,
                                                                                int offsetFromStart,
                                                                                @Nullable PsiReferenceProvider provider) {
    // The CommonJS entry point forwards every argument unchanged and sets commonJs to true.
    return getReferences(unquotedEscapedText, host, offsetFromStart, provider, true);
  }

  @Override
  @Deprecated final public PsiReference @NotNull [] getAllReferences(@NotNull String unquotedEscapedText,
                                                                     @NotNull PsiElement host,
                                                                     int offsetFromStart,
                                                                     @Nullable PsiReferenceProvider provider) {
    // The general entry point differs from the CommonJS one only in passing false for commonJs.
    return getReferences(unquotedEscapedText, host, offsetFromStart, provider, false);
  }

  /**
   * Called from exactly the two entry points above, with the text, host, offset and provider
   * passed through as received.
   */
  @Deprecated
  protected abstract PsiReference @NotNull [] getReferences(@NotNull String unquotedEscapedText,
                                                            @NotNull PsiElement host,
                                                            int offsetFromStart,
                                                            @Nullable PsiReferenceProvider provider,
                                                            boolean commonJs);
}
