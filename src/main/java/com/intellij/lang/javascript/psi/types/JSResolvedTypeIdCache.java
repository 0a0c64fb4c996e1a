package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSResolvedTypeId;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.util.PsiModificationTracker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Values computed for types, kept per project under the types' resolved ids and a key. The whole cache is dropped when the PSI
 * of the project changes.
 */
public final class JSResolvedTypeIdCache {
  private static final Object NULL_VALUE = new Object();

  private final @NotNull Project myProject;
  private final Map<JSResolvedTypeId, Map<Key<?>, Object>> myValues = new ConcurrentHashMap<>();
  private volatile long myModificationCount = -1;

  public JSResolvedTypeIdCache(@NotNull Project project) {
    myProject = project;
  }

  public <T> @Nullable T getLocalCachedValue(@NotNull JSResolvedTypeId id, @NotNull Key<T> key, @NotNull Supplier<? extends T> supplier) {
    long modificationCount = PsiModificationTracker.getInstance(myProject).getModificationCount();
    if (modificationCount != myModificationCount) {
      myValues.clear();
      myModificationCount = modificationCount;
    }
    Map<Key<?>, Object> values = myValues.computeIfAbsent(id, k -> new ConcurrentHashMap<>());
    Object value = values.get(key);
    if (value == null) {
      // the supplier runs outside the map's lock: it may compute other cached values of the same type
      T computed = supplier.get();
      value = computed == null ? NULL_VALUE : computed;
      Object previous = values.putIfAbsent(key, value);
      if (previous != null) value = previous;
    }
    //noinspection unchecked
    return value == NULL_VALUE ? null : (T)value;
  }
}
