package com.intellij.javascript;

import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

/**
 * A function (or signature) together with the substitution of its generic parameters that applies where it was found.
 */
public final class JSFunctionWithSubstitutor {
  private final @NotNull JSFunctionItem myFunction;
  private final @NotNull JSTypeSubstitutor mySubstitutor;

  public JSFunctionWithSubstitutor(@NotNull JSFunctionItem function) {
    this(function, JSTypeSubstitutor.EMPTY);
  }

  public JSFunctionWithSubstitutor(@NotNull JSFunctionItem function, @NotNull JSTypeSubstitutor substitutor) {
    myFunction = function;
    mySubstitutor = substitutor;
  }

  public @NotNull JSFunctionItem getFunction() {
    return myFunction;
  }

  public @NotNull JSTypeSubstitutor getSubstitutor() {
    return mySubstitutor;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof JSFunctionWithSubstitutor)) return false;
    JSFunctionWithSubstitutor that = (JSFunctionWithSubstitutor)o;
    return myFunction.equals(that.myFunction) && mySubstitutor.equals(that.mySubstitutor);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myFunction, mySubstitutor);
  }
}
