package com.intellij.lang.javascript.search;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.util.CollectionQuery;
import com.intellij.util.Query;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the classes and interfaces that extend or implement a class.
 */
public final class JSClassSearch {
  private JSClassSearch() {
  }

  /**
   * The classes naming the class in their extends or implements list; with checkDeep also those naming one of these, and so on.
   */
  public static @NotNull Query<JSClass> searchClassInheritors(@NotNull JSClass clazz, boolean checkDeep) {
    Set<JSClass> result = new LinkedHashSet<>();
    Deque<JSClass> toVisit = new ArrayDeque<>();
    toVisit.add(clazz);
    while (!toVisit.isEmpty()) {
      JSClass superClass = toVisit.poll();
      // the classes naming it in an extends or implements list, by its own name or by one an import of its module gives it
      for (JSClass subClass : JSInheritanceUtil.findDirectSubClasses(superClass)) {
        if (subClass != clazz && result.add(subClass) && checkDeep) toVisit.add(subClass);
      }
    }
    return new CollectionQuery<>(result);
  }
}
