package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.psi.PsiElement;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class hierarchy helpers.
 */
public final class JSClassUtils {
  private JSClassUtils() {
  }

  /**
   * Takes the classes of a hierarchy one by one. The substitutor maps the type parameters of the class to the type arguments
   * the walk reached it with; fromImplements tells a class reached through an implements clause; depth counts the steps from
   * the class the walk started at. False stops the walk.
   */
  public interface JSClassHierarchyProcessor {
    boolean process(@NotNull JSClass aClass,
                    @NotNull JSTypeSubstitutor typeSubstitutor,
                    boolean fromImplements,
                    boolean fromStaticContext,
                    int depth);
  }

  /** Whether the element is declared in a class body: a method, accessor, constructor or field. */
  public static boolean isClassMember(@Nullable PsiElement element) {
    if (element == null) return false;
    if (element instanceof JSVariable) return JSUtils.getMemberContainingClass((JSVariable)element) != null;
    return element.getParent() instanceof JSClass;
  }

  /** Whether the element may override or implement a member of a super class or interface: a class member that is not static. */
  public static boolean isPossibleHierarchyMember(@Nullable PsiElement element) {
    return isClassMember(element) && !isStaticMethodOrField(element);
  }

  /** Whether the class may stand in an implements clause at the place: an interface, or in TypeScript any class. */
  public static boolean isAllowImplementation(@NotNull JSClass jsClass, @Nullable PsiElement place) {
    return jsClass.isInterface() || place != null && DialectDetector.isTypeScript(place);
  }

  /** Whether the element is a static method, accessor or field. */
  public static boolean isStaticMethodOrField(@Nullable PsiElement element) {
    return element instanceof JSAttributeListOwner && JSPsiImplUtils.hasModifier((JSAttributeListOwner)element, JSAttributeList.ModifierType.STATIC);
  }

  /**
   * Walks the class and its super classes, depth first, each class once; with includeImplements also the interfaces each class
   * implements. The type arguments written in extends and implements clauses are not read here, so every super class is
   * reached with the empty substitutor (its generic members stay generic). Returns false where the processor stopped the walk.
   */
  public static boolean processClassesInHierarchy(@NotNull JSClass aClass,
                                                  boolean includeImplements,
                                                  @NotNull TypeScriptUtil.JSClassHierarchyProcessor processor) {
    return processClassesInHierarchy(aClass, includeImplements, processor, candidate -> true, JSTypeSubstitutor.EMPTY);
  }

  /** As above, for a processor that reads all five arguments. */
  public static boolean processClassesInHierarchy(@NotNull JSClass aClass, boolean includeImplements,
                                                  @NotNull JSClassHierarchyProcessor processor) {
    return processClass(aClass, JSTypeSubstitutor.EMPTY, includeImplements, false, 0, processor, candidate -> true, new HashSet<>());
  }

  /**
   * As above, but the class the walk starts at is reached with the given type arguments, and a super class or interface is
   * gone into only where the filter accepts it.
   */
  public static boolean processClassesInHierarchy(@NotNull JSClass aClass,
                                                  boolean includeImplements,
                                                  @NotNull TypeScriptUtil.JSClassHierarchyProcessor processor,
                                                  @NotNull Predicate<? super JSClass> superCandidateFilter,
                                                  @NotNull JSTypeSubstitutor typeArguments) {
    return processClass(aClass, typeArguments, includeImplements, false, 0, processor, superCandidateFilter, new HashSet<>());
  }

  private static boolean processClass(@NotNull JSClass aClass, @NotNull JSTypeSubstitutor typeSubstitutor, boolean includeImplements,
                                      boolean fromImplements, int depth, @NotNull JSClassHierarchyProcessor processor,
                                      @NotNull Predicate<? super JSClass> superCandidateFilter, @NotNull Set<JSClass> visited) {
    if (!visited.add(aClass)) return true;
    if (!processor.process(aClass, typeSubstitutor, fromImplements, false, depth)) return false;
    for (JSClass superClass : aClass.getSuperClasses()) {
      if (superCandidateFilter.test(superClass) &&
          !processClass(superClass, JSTypeSubstitutor.EMPTY, includeImplements, fromImplements, depth + 1, processor,
                        superCandidateFilter, visited)) {
        return false;
      }
    }
    if (includeImplements) {
      for (JSClass implemented : aClass.getImplementedInterfaces()) {
        if (superCandidateFilter.test(implemented) &&
            !processClass(implemented, JSTypeSubstitutor.EMPTY, true, true, depth + 1, processor, superCandidateFilter, visited)) {
          return false;
        }
      }
    }
    return true;
  }
}
