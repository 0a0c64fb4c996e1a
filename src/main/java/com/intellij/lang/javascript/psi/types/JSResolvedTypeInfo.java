package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a named type resolves to: the declarations of its name and, for a type alias, the type it stands for.
 */
public interface JSResolvedTypeInfo {
  @NotNull
  List<? extends PsiElement> getDeclarations();

  /**
   * The aliased type where the name is a type alias; null otherwise.
   */
  @Nullable
  JSType getAliasedType();

  /**
   * The declarations that are instances of the class, in declaration order.
   */
  default <T extends PsiElement> @NotNull Collection<T> getDeclarationsOfType(@NotNull Class<T> declarationClass) {
    return ContainerUtil.filterIsInstance(getDeclarations(), declarationClass);
  }
}
