package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Substitution context: a set of types under substitution, generic arguments of the declaration being expanded, and user-data
 * flags shared with the contexts derived from it.
 */
public final class JSTypeSubstitutionContextImpl extends UserDataHolderBase implements JSTypeSubstitutionContext {
  private final @Nullable JSTypeSubstitutionContextImpl myParent;
  private final @NotNull List<JSType> myGenericArguments;
  private final Set<JSType> myVisited = Collections.newSetFromMap(new IdentityHashMap<>());

  public JSTypeSubstitutionContextImpl() {
    this(null, Collections.emptyList());
  }

  private JSTypeSubstitutionContextImpl(@Nullable JSTypeSubstitutionContextImpl parent, @NotNull List<JSType> genericArguments) {
    myParent = parent;
    myGenericArguments = genericArguments;
  }

  @Override
  public boolean add(@NotNull JSType type) {
    return !isVisited(type) && myVisited.add(type);
  }

  /**
   * Types under substitution in this context or in the contexts it was derived from, so nested substitutions stop cycles too.
   */
  @Override
  public boolean isVisited(@NotNull JSType type) {
    return myVisited.contains(type) || myParent != null && myParent.isVisited(type);
  }

  @Override
  public boolean canCache() {
    // a result under generic arguments depends on them, not on the type alone
    return myGenericArguments.isEmpty();
  }

  @Override
  public boolean canCacheNull() {
    // null comes from a cycle only when types are already under substitution
    return myVisited.isEmpty() && (myParent == null || myParent.canCacheNull());
  }

  @Override
  public @Nullable JSType substituteNested(@NotNull JSType type) {
    return type.substitute(new JSTypeSubstitutionContextImpl(this, myGenericArguments));
  }

  @Override
  public @NotNull JSTypeSubstitutionContext withGenerics(@NotNull List<JSType> arguments) {
    return new JSTypeSubstitutionContextImpl(this, arguments);
  }

  @Override
  public <T> @Nullable T getUserData(@NotNull Key<T> key) {
    T value = super.getUserData(key);
    return value == null && myParent != null ? myParent.getUserData(key) : value;
  }
}
