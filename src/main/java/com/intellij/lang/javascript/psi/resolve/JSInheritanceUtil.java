package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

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

  /**
   * The classes and interfaces naming aClass in their extends or implements list, in the order the reference search gives them.
   */
  public static @NotNull Collection<JSClass> findDirectSubClasses(@NotNull JSClass aClass) {
    Set<JSClass> result = new LinkedHashSet<>();
    for (PsiReference reference : ReferencesSearch.search(aClass, GlobalSearchScope.allScope(aClass.getProject())).findAll()) {
      JSReferenceList list = PsiTreeUtil.getParentOfType(reference.getElement(), JSReferenceList.class);
      JSClass subClass = list != null ? PsiTreeUtil.getParentOfType(list, JSClass.class) : null;
      if (subClass != null && subClass != aClass) result.add(subClass);
    }
    return result;
  }
}
