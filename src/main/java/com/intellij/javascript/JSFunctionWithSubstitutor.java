/*
 * Pairs a function item with a type substitutor in an immutable value object whose final fields
 * are also readable through getters. Equality and hashing combine both parts, so the same function
 * under two different substitutors gives two distinct keys in sets or maps.
 */
package com.intellij.javascript;

import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

/**
 * A function (or signature) together with the substitution of its generic parameters that applies where it was found.
 */
public final class JSFunctionWithSubstitutor {
  public final @NotNull JSFunctionItem myFunctionItem;
  public final @NotNull JSTypeSubstitutor myTypeSubstitutor;

  public JSFunctionWithSubstitutor(@NotNull JSFunctionItem function) {
    // With no substitutor given, the pair carries JSTypeSubstitutor.EMPTY rather than null, so the
    // substitutor field is never null.
    this(function, JSTypeSubstitutor.EMPTY);
  }

  public JSFunctionWithSubstitutor(@NotNull JSFunctionItem function, @NotNull JSTypeSubstitutor substitutor) {
    myFunctionItem = function;
    myTypeSubstitutor = substitutor;
  }

  public @NotNull JSFunctionItem getFunction() {
    return myFunctionItem;
  }

  public @NotNull JSTypeSubstitutor getSubstitutor() {
    return myTypeSubstitutor;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof JSFunctionWithSubstitutor)) return false;
    JSFunctionWithSubstitutor that = (JSFunctionWithSubstitutor)o;
    return myFunctionItem.equals(that.myFunctionItem) && myTypeSubstitutor.equals(that.myTypeSubstitutor);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myFunctionItem, myTypeSubstitutor);
  }
}
