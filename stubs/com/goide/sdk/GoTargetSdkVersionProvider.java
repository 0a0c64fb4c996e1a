// Stand-in for the Go plug-in's GoTargetSdkVersionProvider: the Go version a file targets; unknown without the Go plug-in's module model.
package com.goide.sdk;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoTargetSdkVersionProvider {
  private GoTargetSdkVersionProvider() {
  }

  public static @Nullable GoSdkVersion getTargetGoSdkVersion(@NotNull PsiElement element) {
    return null;
  }
}
