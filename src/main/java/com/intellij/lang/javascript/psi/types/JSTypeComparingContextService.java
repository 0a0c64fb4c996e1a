package com.intellij.lang.javascript.psi.types;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Project-wide caches of type comparison: the assignability cache put into comparing contexts and the cache of values under
 * resolved type ids.
 */
@Service(Service.Level.PROJECT)
public final class JSTypeComparingContextService {
  public static final Key<Boolean> NULL_CHECKS = Key.create("js.type.comparing.null.checks");
  public static final Key<JSTypeComparingCache> TYPE_COMPARATOR = Key.create("js.type.comparing.cache");

  private final JSTypeComparingCache myComparingCache;
  private final JSResolvedTypeIdCache myResolvedTypeIdCache;

  public JSTypeComparingContextService(@NotNull Project project) {
    myComparingCache = new JSTypeComparingCache(project);
    myResolvedTypeIdCache = new JSResolvedTypeIdCache(project);
  }

  public static @NotNull JSTypeComparingContextService getService(@NotNull Project project) {
    return project.getService(JSTypeComparingContextService.class);
  }

  public @NotNull JSResolvedTypeIdCache getResolvedTypeIdCacheCache() {
    return myResolvedTypeIdCache;
  }

  /**
   * A comparing context that carries the project's assignability cache, or a cache of its own where the element gives no
   * project.
   */
  public static @NotNull ProcessingContext createProcessingContextWithCache(@Nullable PsiElement context) {
    ProcessingContext processingContext = new ProcessingContext();
    JSTypeComparingCache cache = context != null && context.isValid()
                                 ? getService(context.getProject()).myComparingCache
                                 : new JSTypeComparingCache(null);
    processingContext.put(TYPE_COMPARATOR, cache);
    return processingContext;
  }

  public static boolean isSubtyping(@Nullable ProcessingContext processingContext) {
    return processingContext != null && Boolean.TRUE.equals(processingContext.get(JSTypeComparingCache.SUBTYPING_CONTEXT));
  }
}
