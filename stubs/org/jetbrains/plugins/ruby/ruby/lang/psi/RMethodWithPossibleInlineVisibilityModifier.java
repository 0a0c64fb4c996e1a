// Stand-in for the Ruby plug-in's RMethodWithPossibleInlineVisibilityModifier: a method written inside a visibility call ("private def x"); without the Ruby plug-in's tree no such call is found.
package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public final class RMethodWithPossibleInlineVisibilityModifier {
  private final PsiElement myVisibilityCall;

  private RMethodWithPossibleInlineVisibilityModifier(@Nullable PsiElement visibilityCall) {
    myVisibilityCall = visibilityCall;
  }

  public static @Nullable RMethodWithPossibleInlineVisibilityModifier from(@NotNull RMethod method) {
    return new RMethodWithPossibleInlineVisibilityModifier(null);
  }

  public @Nullable PsiElement getVisibilityCall() {
    return myVisibilityCall;
  }
}
