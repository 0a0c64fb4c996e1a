/*
 * Checks whether a place a refactoring touches can still reach a class member. When it can't, a
 * message is added to the conflicts map under that place, and nothing else changes.
 */
package com.intellij.lang.javascript.refactoring.util;

import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.refactoring.JSVisibilityUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.MultiMap;

import org.jetbrains.annotations.NotNull;

/**
 * The conflicts the JavaScript refactorings report before they change code.
 */
public final class JSRefactoringConflictsUtil {
  private JSRefactoringConflictsUtil() {
  }

  /**
   * Reports the place where the class member can't be reached: a private member outside its class, a protected one outside its
   * class and the classes that extend it.
   */
  public static void checkClassMemberAccessibilityConflicts(@NotNull PsiElement place,
                                                            @NotNull JSAttributeListOwner member,
                                                            @NotNull JSVisibilityUtil.Options options,
                                                            @NotNull MultiMap<PsiElement, String> conflicts) {
    // A member without an attribute list, or one outside any class, has no access to check, so
    // nothing is reported for it.
    JSAttributeList attributeList = member.getAttributeList();
    JSClass memberClass = JSUtils.getMemberContainingClass(member);
    if (attributeList == null || memberClass == null) return;
    JSAttributeList.AccessType access = attributeList.getAccessType();
    // Every access type other than private and protected passes without a report.
    if (access != JSAttributeList.AccessType.PRIVATE && access != JSAttributeList.AccessType.PROTECTED) return;
    // The check is non-strict, so a place in the member's class, a class nested in it, or the
    // member itself can reach it.
    if (PsiTreeUtil.isAncestor(memberClass, place, false)) return;
    if (access == JSAttributeList.AccessType.PROTECTED) {
      // Walks outward from the place's class through each enclosing class until none is left. A
      // protected member of A is therefore reachable from an inner class of B when B extends A.
      for (JSClass placeClass = JSResolveUtil.getClassOfContext(place); placeClass != null; placeClass = JSResolveUtil.getClassOfContext(placeClass.getParent())) {
        if (JSInheritanceUtil.isParentClass(placeClass, memberClass, false)) return;
      }
    }
    // The member must also be a JSPsiElementBase for this cast. The access type goes into the
    // message in lower case, e.g. "private".
    conflicts.putValue(place, JavaScriptBundle.message("javascript.refactoring.member.not.accessible",
                                                       ((JSPsiElementBase)member).getName(),
                                                       access.name().toLowerCase(java.util.Locale.ROOT)));
  }
}
