package com.intellij.lang.javascript.psi;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Supplier;

/**
 * Key of a type after resolve: two types with equal resolved ids are the same type. Values computed for the type may be cached
 * under its id while the PSI is unchanged.
 */
public interface JSResolvedTypeId {
  @NotNull JSType getOwnerType();

  <T> @Nullable T getLocalCachedValue(@NotNull Key<T> key, @NotNull Supplier<? extends T> supplier);
}
