// Stand-in for the Java plug-in's VariableTypeCanBeExplicitInspection: finds variables declared with an inferred type.
package com.intellij.codeInspection;

import com.intellij.psi.PsiTypeElement;
import com.intellij.psi.PsiVariable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VariableTypeCanBeExplicitInspection {
  private VariableTypeCanBeExplicitInspection() {
  }

  /**
   * The type element of a variable declared with {@code var}, or null when its type is written out.
   */
  public static @Nullable PsiTypeElement getTypeElementToExpand(@NotNull PsiVariable variable) {
    PsiTypeElement typeElement = variable.getTypeElement();
    return typeElement != null && "var".equals(typeElement.getText()) ? typeElement : null;
  }
}
