package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Maps generic type parameters (by their ids) to the types that replace them.
 */
public interface JSTypeSubstitutor {
  JSTypeSubstitutor EMPTY = new JSTypeSubstitutor() {
    @Override
    public @Nullable JSType get(@NotNull JSTypeGenericId id) {
      return null;
    }

    @Override
    public boolean isEmpty() {
      return true;
    }

    @Override
    public @NotNull Map<JSTypeGenericId, JSType> map() {
      return Collections.emptyMap();
    }
  };

  @Nullable JSType get(@NotNull JSTypeGenericId id);

  boolean isEmpty();

  @NotNull Map<JSTypeGenericId, JSType> map();

  /**
   * The ids the substitutor maps.
   */
  default @NotNull Set<JSTypeGenericId> keys() {
    return map().keySet();
  }

  /**
   * Generic id given by the parameter's name alone.
   */
  class StringGenericId implements JSTypeGenericId {
    private final @NotNull String myName;

    public StringGenericId(@NotNull String name) {
      myName = name;
    }

    @Override
    public @NotNull String getName() {
      return myName;
    }

    @Override
    public boolean equals(Object o) {
      return o != null && o.getClass() == getClass() && myName.equals(((StringGenericId)o).myName);
    }

    @Override
    public int hashCode() {
      return Objects.hash(getClass(), myName);
    }

    @Override
    public String toString() {
      return myName;
    }
  }

  /**
   * Generic id of an `infer X` parameter, given by its name.
   */
  final class InferStringGenericId extends StringGenericId implements JSInferTypeId {
    public InferStringGenericId(@NotNull String name) {
      super(name);
    }
  }
}
