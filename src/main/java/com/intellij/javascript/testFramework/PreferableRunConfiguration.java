package com.intellij.javascript.testFramework;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/**
 * A test run configuration that may claim a source element over another runner's configuration made from the same
 * place.
 */
public interface PreferableRunConfiguration {
  boolean isPreferredOver(@NotNull RunConfiguration otherRc, @NotNull PsiElement sourceElement);
}
