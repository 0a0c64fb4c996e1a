// Stand-in for the Go plug-in's GoIotaUtil: finds uses of iota in constant declarations.
package com.goide.psi.impl;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.regex.Pattern;

public final class GoIotaUtil {
  private static final Pattern IOTA = Pattern.compile("\\biota\\b");

  private GoIotaUtil() {
  }

  public static boolean containsIota(@NotNull PsiElement element) {
    return IOTA.matcher(element.getText()).find();
  }
}
