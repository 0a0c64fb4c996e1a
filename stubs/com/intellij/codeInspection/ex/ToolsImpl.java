// Stand-in for the host platform's ToolsImpl: one inspection's state in a profile.
package com.intellij.codeInspection.ex;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public class ToolsImpl {
  private final boolean myEnabled;

  public ToolsImpl(boolean enabled) {
    myEnabled = enabled;
  }

  public boolean isEnabled(@Nullable PsiElement element) {
    return myEnabled;
  }
}
