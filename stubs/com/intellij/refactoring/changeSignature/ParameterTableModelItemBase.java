// Stand-in for the host platform's ParameterTableModelItemBase: one row of the change-signature parameter table: the parameter and its edited code fragments.
package com.intellij.refactoring.changeSignature;

import com.intellij.psi.PsiCodeFragment;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ParameterTableModelItemBase<P> {
  public final @NotNull P parameter;
  public final @Nullable PsiCodeFragment typeCodeFragment;
  public final @Nullable PsiCodeFragment defaultValueCodeFragment;

  public ParameterTableModelItemBase(@NotNull P parameter, @Nullable PsiCodeFragment typeCodeFragment,
                                     @Nullable PsiCodeFragment defaultValueCodeFragment) {
    this.parameter = parameter;
    this.typeCodeFragment = typeCodeFragment;
    this.defaultValueCodeFragment = defaultValueCodeFragment;
  }

  /** Whether the parameter takes the rest of the arguments. */
  public abstract boolean isEllipsisType();
}
