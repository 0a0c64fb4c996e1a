package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.util.JSClassUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Inheritance questions between classes.
 */
public final class JSInheritanceUtil {
  private JSInheritanceUtil() {
  }

  /**
   * Whether parent is among the classes and interfaces aClass extends or implements, directly or not; unless strict, a class
   * counts as its own parent.
   */
  public static boolean isParentClass(@NotNull JSClass aClass, @NotNull JSClass parent, boolean strict) {
    if (!strict && aClass.isEquivalentTo(parent)) return true;
    return !JSClassUtils.processClassesInHierarchy(aClass, true, (candidate, substitutor, fromImplements) ->
      candidate == aClass || !candidate.isEquivalentTo(parent));
  }
}
