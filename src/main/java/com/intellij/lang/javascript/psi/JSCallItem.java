package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.psi.PsiElement;

import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A call as type inference sees it: a call or new expression in the code, or a call made up from types alone (e.g. a
 * decorator or tagged template applied to a function).
 */
public interface JSCallItem {
  /** The element the call is written at; null for a call made up from types alone. */
  @Nullable PsiElement getPsiContext();

  /** The type of the callee's qualifier (`a` in `a.f()`); null where the callee has none. */
  @Nullable JSType getQualifierType();

  /** The type arguments written at the call (`f<string>()`); empty where none are. */
  JSTypeDeclaration @NotNull [] getTypeArguments();

  boolean isNewExpression();

  int getArgumentSize();

  /** The types of the arguments, in order, each made from its expression by the factory. */
  @NotNull List<JSType> getArgumentTypes(@NotNull Function<? super JSExpression, ? extends JSType> argumentTypeFactory);
}
