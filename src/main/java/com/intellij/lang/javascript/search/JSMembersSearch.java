package com.intellij.lang.javascript.search;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElement;
import com.intellij.util.CollectionQuery;
import com.intellij.util.Query;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the members of inheriting classes that override or implement a class member.
 */
public final class JSMembersSearch {
  private JSMembersSearch() {
  }

  /** The members of the same name and kind in the classes extending the member's class (with checkDeep, at any depth). */
  public static @NotNull Query<JSPsiElementBase> searchOverridingMembers(@NotNull JSPsiElementBase member, boolean checkDeep) {
    return searchMembersInInheritors(member, checkDeep);
  }

  /** The members of the same name and kind in the classes implementing the member's interface (with checkDeep, at any depth). */
  public static @NotNull Query<JSPsiElementBase> searchImplementingMembers(@NotNull JSPsiElementBase member, boolean checkDeep) {
    return searchMembersInInheritors(member, checkDeep);
  }

  private static @NotNull Query<JSPsiElementBase> searchMembersInInheritors(@NotNull JSPsiElementBase member, boolean checkDeep) {
    List<JSPsiElementBase> result = new ArrayList<>();
    JSClass memberClass = JSUtils.getMemberContainingClass(member);
    String name = member.getName();
    if (memberClass == null || name == null) return new CollectionQuery<>(result);
    for (JSClass inheritor : JSClassSearch.searchClassInheritors(memberClass, checkDeep).findAll()) {
      for (PsiElement candidate : inheritor.findMembersByName(name)) {
        if (candidate instanceof JSPsiElementBase && isSameKind(member, candidate)) result.add((JSPsiElementBase)candidate);
      }
    }
    return new CollectionQuery<>(result);
  }

  // a method is overridden by a method of the same accessor kind, a field by a field
  private static boolean isSameKind(@NotNull PsiElement member, @NotNull PsiElement candidate) {
    if (member instanceof JSFunction && candidate instanceof JSFunction) {
      return ((JSFunction)member).getKind() == ((JSFunction)candidate).getKind();
    }
    return !(member instanceof JSFunction) && !(candidate instanceof JSFunction);
  }
}
