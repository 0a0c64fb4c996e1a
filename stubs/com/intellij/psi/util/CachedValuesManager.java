// Stand-in for the host platform's CachedValuesManager: a value cached on a PSI element per provider class, computed again
// once a dependency (a PSI file or a ModificationTracker) has changed.
package com.intellij.psi.util;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CachedValuesManager {
  private static final Key<Map<Class<?>, Object[]>> CACHE_KEY = Key.create("CachedValuesManager.cache");

  private CachedValuesManager() {
  }

  public static <T> T getCachedValue(@NotNull PsiElement psi, @NotNull CachedValueProvider<T> provider) {
    Map<Class<?>, Object[]> cache;
    synchronized (CACHE_KEY) {
      cache = psi.getUserData(CACHE_KEY);
      if (cache == null) psi.putUserData(CACHE_KEY, cache = new ConcurrentHashMap<>());
    }
    Object[] cached = cache.get(provider.getClass());
    if (cached != null && Arrays.equals((long[])cached[1], stamps((Object[])cached[2]))) {
      //noinspection unchecked
      return (T)cached[0];
    }
    CachedValueProvider.Result<T> result = provider.compute();
    if (result == null) return null;
    // This stub accepts an empty dependency array and keeps the value for good. The platform
    // reports that as an error and asks for ModificationTracker.NEVER_CHANGED instead.
    Object[] dependencies = result.getDependencyItems();
    cache.put(provider.getClass(), new Object[]{result.getValue(), stamps(dependencies), dependencies});
    return result.getValue();
  }

  private static final CachedValuesManager ourInstance = new CachedValuesManager();

  /** The value is kept on the holder under the key and computed again once a dependency of the last result has changed. */
  public <T> T getCachedValue(@NotNull com.intellij.openapi.util.UserDataHolder dataHolder,
                              @NotNull Key<CachedValue<T>> key,
                              @NotNull CachedValueProvider<T> provider,
                              boolean trackValue) {
    // This stub ignores trackValue, whereas the platform, with it set, also treats the value
    // itself as a dependency.
    CachedValue<T> value;
    synchronized (key) {
      value = dataHolder.getUserData(key);
      if (value == null) {
        value = new CachedValue<>() {
          private Object[] myCached;

          @Override
          public synchronized T getValue() {
            Object[] cached = myCached;
            if (cached != null && Arrays.equals((long[])cached[1], stamps((Object[])cached[2]))) {
              //noinspection unchecked
              return (T)cached[0];
            }
            CachedValueProvider.Result<T> result = provider.compute();
            if (result == null) return null;
            Object[] dependencies = result.getDependencyItems();
            myCached = new Object[]{result.getValue(), stamps(dependencies), dependencies};
            return result.getValue();
          }

          @Override
          public synchronized @Nullable com.intellij.openapi.util.Getter<T> getUpToDateOrNull() {
            return upToDateOrNull(myCached);
          }
        };
        dataHolder.putUserData(key, value);
      }
    }
    return value.getValue();
  }

  public <T> @NotNull CachedValue<T> createCachedValue(@NotNull CachedValueProvider<T> provider) {
    return createCachedValue(provider, false);
  }

  /** A value held by the caller, computed on first use and again once a dependency of the last result has changed. */
  public <T> @NotNull CachedValue<T> createCachedValue(@NotNull CachedValueProvider<T> provider, boolean trackValue) {
    // trackValue is ignored here, as in the keyed form.
    return new CachedValue<>() {
      private Object[] myCached;

      @Override
      public synchronized T getValue() {
        Object[] cached = myCached;
        if (cached != null && Arrays.equals((long[])cached[1], stamps((Object[])cached[2]))) {
          //noinspection unchecked
          return (T)cached[0];
        }
        CachedValueProvider.Result<T> result = provider.compute();
        if (result == null) return null;
        Object[] dependencies = result.getDependencyItems();
        myCached = new Object[]{result.getValue(), stamps(dependencies), dependencies};
        return result.getValue();
      }

      @Override
      public synchronized @Nullable com.intellij.openapi.util.Getter<T> getUpToDateOrNull() {
        return upToDateOrNull(myCached);
      }
    };
  }

  /** The keyed form on the shared manager. */
  public static <T> T getCachedValue(@NotNull com.intellij.openapi.util.UserDataHolder dataHolder,
                                     @NotNull Key<CachedValue<T>> key,
                                     @NotNull CachedValueProvider<T> provider) {
    return ourInstance.getCachedValue(dataHolder, key, provider, false);
  }

  /** As the keyed form, with one value per provider class on the holder. */
  public <T> T getCachedValue(@NotNull com.intellij.openapi.util.UserDataHolder dataHolder, @NotNull CachedValueProvider<T> provider) {
    Key<CachedValue<T>> key;
    synchronized (KEYS_BY_CLASS) {
      //noinspection unchecked
      key = (Key<CachedValue<T>>)(Key<?>)KEYS_BY_CLASS.computeIfAbsent(provider.getClass(), c -> Key.create("CachedValuesManager." + c.getName()));
    }
    return getCachedValue(dataHolder, key, provider, false);
  }

  private static final Map<Class<?>, Key<?>> KEYS_BY_CLASS = new java.util.HashMap<>();

  public static @NotNull CachedValuesManager getManager(@NotNull com.intellij.openapi.project.Project project) {
    // The project is ignored: this stub hands every project the same manager, while the platform
    // keeps one per project.
    return ourInstance;
  }

  /** The value is kept on the holder under the key and computed again once a dependency of the last result has changed. */
  public <T, P> T getParameterizedCachedValue(@NotNull com.intellij.openapi.util.UserDataHolder dataHolder,
                                              @NotNull Key<ParameterizedCachedValue<T, P>> key,
                                              @NotNull ParameterizedCachedValueProvider<T, P> provider,
                                              boolean trackValue,
                                              P parameter) {
    ParameterizedCachedValue<T, P> value;
    synchronized (key) {
      value = dataHolder.getUserData(key);
      if (value == null) {
        value = new ParameterizedCachedValue<>() {
          private Object[] myCached;

          @Override
          public synchronized T getValue(P param) {
            Object[] cached = myCached;
            if (cached != null && Arrays.equals((long[])cached[1], stamps((Object[])cached[2]))) {
              //noinspection unchecked
              return (T)cached[0];
            }
            CachedValueProvider.Result<T> result = provider.compute(param);
            if (result == null) return null;
            Object[] dependencies = result.getDependencyItems();
            myCached = new Object[]{result.getValue(), stamps(dependencies), dependencies};
            return result.getValue();
          }
        };
        dataHolder.putUserData(key, value);
      }
    }
    return value.getValue(parameter);
  }

  private static <T> @Nullable com.intellij.openapi.util.Getter<T> upToDateOrNull(Object[] cached) {
    if (cached == null || !Arrays.equals((long[])cached[1], stamps((Object[])cached[2]))) return null;
    //noinspection unchecked
    return () -> (T)cached[0];
  }

  private static long[] stamps(Object[] dependencies) {
    long[] stamps = new long[dependencies.length];
    for (int i = 0; i < dependencies.length; i++) {
      Object dependency = dependencies[i];
      // Only PsiFile and ModificationTracker dependencies get stamps here. Any other, such as a
      // Document or VirtualFile, keeps 0 and never makes a value stale, unlike the platform, which
      // tracks those kinds as well.
      if (dependency instanceof PsiFile) stamps[i] = ((PsiFile)dependency).getModificationStamp();
      else if (dependency instanceof ModificationTracker) stamps[i] = ((ModificationTracker)dependency).getModificationCount();
    }
    return stamps;
  }
}
