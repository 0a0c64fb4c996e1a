/*
 * Keeps assignability results between pairs of types so that repeated comparisons can be answered
 * from memory. Callers write through putAssignableTypes and read through areAssignableTypes. Both
 * go through getResults, which clears the whole map whenever the project's PSI modification count
 * differs from the last one seen. The key is the two types' resolved ids plus the null-checks and
 * subtyping flags of the processing context. Without a project nothing is ever cleared. A pair
 * that is not stored is answered as NOT_STRICT_NOT_ASSIGNABLE.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSResolvedTypeId;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Results of assignability checks between two types, keyed by their resolved ids and the comparing mode (null checks,
 * subtyping). With a project the results are dropped when its PSI changes.
 */
public final class JSTypeComparingCache {
  /**
   * Read by JSTypeComparingContextService.isSubtyping; only Boolean.TRUE counts as subtyping, so a
   * missing value means plain assignability.
   */
  public static final Key<Boolean> SUBTYPING_CONTEXT = Key.create("js.type.comparing.subtyping");

  private final @Nullable Project myProject;
  private final Map<List<Object>, JSTypeCastUtil.AssignableResult> myResults = new ConcurrentHashMap<>();
  /**
   * The PSI modification count that the stored results belong to; -1 before the first lookup made
   * with a project.
   */
  private volatile long myModificationCount = -1;

  public JSTypeComparingCache(@Nullable Project project) {
    myProject = project;
  }

  /**
   * The stored strict result, or a non-strict one when the pair is not stored yet.
   */
  public @NotNull JSTypeCastUtil.AssignableResult areAssignableTypes(@NotNull JSType type,
                                                                     @NotNull JSType elementType,
                                                                     @NotNull ProcessingContext processingContext) {
    JSTypeCastUtil.AssignableResult result = getResults().get(createKey(type, elementType, processingContext));
    return result != null ? result : JSTypeCastUtil.AssignableResult.NOT_STRICT_NOT_ASSIGNABLE;
  }

  public void putAssignableTypes(@NotNull JSType type,
                                 @NotNull JSType elementType,
                                 @NotNull ProcessingContext processingContext,
                                 @NotNull JSTypeCastUtil.AssignableResult result) {
    getResults().put(createKey(type, elementType, processingContext), result);
  }

  private @NotNull Map<List<Object>, JSTypeCastUtil.AssignableResult> getResults() {
    if (myProject != null) {
      long modificationCount = PsiModificationTracker.getInstance(myProject).getModificationCount();
      if (modificationCount != myModificationCount) {
        // Results computed against older PSI are dropped, so after any PSI change every pair is
        // compared anew.
        myResults.clear();
        myModificationCount = modificationCount;
      }
    }
    return myResults;
  }

  private static @NotNull List<Object> createKey(@NotNull JSType type, @NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    JSResolvedTypeId typeId = type.getResolvedTypeId();
    JSResolvedTypeId elementTypeId = elementType.getResolvedTypeId();
    // List.of compares by elements, so the same two types checked once with null checks and once
    // without are stored as two separate entries.
    return List.of(typeId, elementTypeId,
                   Boolean.TRUE.equals(processingContext.get(JSTypeComparingContextService.NULL_CHECKS)),
                   JSTypeComparingContextService.isSubtyping(processingContext));
  }
}
