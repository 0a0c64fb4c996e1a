package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.recordImpl.CallSignatureImpl;
import java.util.ArrayList;
import java.util.List;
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

  /**
   * A comparing context with the cache, for checks made at a call: it carries the call-environment mark.
   */
  public static @NotNull ProcessingContext createProcessingContextWithCallEnvironment(@Nullable PsiElement context) {
    ProcessingContext processingContext = createProcessingContextWithCache(context);
    processingContext.put(JSTypeBaseImpl.CALL_ENV_KEY, Boolean.TRUE);
    return processingContext;
  }

  public static boolean isSubtyping(@Nullable ProcessingContext processingContext) {
    return processingContext != null && Boolean.TRUE.equals(processingContext.get(JSTypeComparingCache.SUBTYPING_CONTEXT));
  }

  /**
   * The record view of a type that keeps no members of its own: its call signatures, where it has any, and nothing else.
   * Types with members (records, named and generic types, composites) build their record view themselves.
   */
  public static @NotNull JSRecordType buildRecordType(@NotNull JSType type) {
    List<JSRecordType.TypeMember> members = new ArrayList<>();
    type.getFunctionTypes(new ProcessingContext(), false).forEach(functionType -> {
      if (functionType instanceof JSFunctionType && functionType != type) {
        members.add(new CallSignatureImpl(false, (JSFunctionType)functionType));
      }
    });
    if (type instanceof JSFunctionType) members.add(new CallSignatureImpl(false, (JSFunctionType)type));
    return new JSRecordTypeImpl(type.getSource(), members);
  }
}
