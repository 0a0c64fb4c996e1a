package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.javascript.ecmascript6.ES6ImportHandlerImpl;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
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
   * The classes and interfaces naming aClass in their extends or implements list, by its own name or by the name an import of its
   * module brings it in under (an alias, a default import), in the order the reference search gives them.
   */
  public static @NotNull Collection<JSClass> findDirectSubClasses(@NotNull JSClass aClass) {
    GlobalSearchScope scope = GlobalSearchScope.allScope(aClass.getProject());
    List<PsiElement> names = new ArrayList<>(List.of(aClass));
    PsiFile file = aClass.getContainingFile();
    for (PsiReference reference : file != null ? ReferencesSearch.search(file, scope).findAll() : List.<PsiReference>of()) {
      ES6ImportDeclaration declaration = PsiTreeUtil.getParentOfType(reference.getElement(), ES6ImportDeclaration.class);
      if (declaration == null) continue;
      List<PsiElement> imported = new ArrayList<>(List.of(declaration.getImportedBindings()));
      for (ES6ImportSpecifier specifier : declaration.getImportSpecifiers()) ContainerUtil.addIfNotNull(imported, specifier.getAlias());
      for (PsiElement element : imported) {
        if (aClass.isEquivalentTo(ES6ImportHandlerImpl.getImportedElement(element, element))) names.add(element);
      }
    }
    Set<JSClass> result = new LinkedHashSet<>();
    for (PsiElement name : names) {
      for (PsiReference reference : ReferencesSearch.search(name, scope).findAll()) {
        JSReferenceList list = PsiTreeUtil.getParentOfType(reference.getElement(), JSReferenceList.class);
        JSClass subClass = list != null ? PsiTreeUtil.getParentOfType(list, JSClass.class) : null;
        if (subClass != null && subClass != aClass) result.add(subClass);
      }
    }
    return result;
  }

  /** The members of the same name and kind that the class member implements: those of the interfaces its class implements, directly or not. */
  public static @NotNull Collection<JSPsiElementBase> findImplementedMembers(@NotNull JSQualifiedNamedElement member) {
    Set<JSPsiElementBase> result = new LinkedHashSet<>();
    JSClass memberClass = PsiTreeUtil.getParentOfType(member, JSClass.class);
    if (memberClass == null || member.getName() == null) return result;
    JSClassUtils.processClassesInHierarchy(memberClass, true, (aClass, substitutor, fromImplements) -> {
      if (fromImplements) {
        result.addAll(findSameMembers(aClass, member));
      }
      return true;
    });
    return result;
  }

  /** The member of the same name and kind in the farthest super class that declares one; null where no super class does. */
  public static @Nullable JSPsiElementBase findTopOverriddenMember(@NotNull JSQualifiedNamedElement member) {
    JSClass memberClass = PsiTreeUtil.getParentOfType(member, JSClass.class);
    if (memberClass == null || member.getName() == null) return null;
    Ref<JSPsiElementBase> top = new Ref<>();
    JSClassUtils.processClassesInHierarchy(memberClass, false, (aClass, substitutor, fromImplements) -> {
      if (aClass != memberClass) {
        List<JSPsiElementBase> same = findSameMembers(aClass, member);
        if (!same.isEmpty()) top.set(same.get(0));
      }
      return true;
    });
    return top.get();
  }

  /** Whether other members may override the class member: it is no constructor, and neither static nor private. */
  public static boolean canBeSuperMember(@NotNull JSAttributeListOwner member) {
    return isOverridable(member);
  }

  /** Whether the class member may override or implement one of a super class or interface: it is no constructor, and neither static nor private. */
  public static boolean canHaveSuperMember(@NotNull JSAttributeListOwner member) {
    return isOverridable(member);
  }

  private static boolean isOverridable(@NotNull JSAttributeListOwner member) {
    if (member instanceof JSFunction && ((JSFunction)member).isConstructor()) return false;
    JSAttributeList attributeList = member.getAttributeList();
    return attributeList == null ||
           !attributeList.hasModifier(JSAttributeList.ModifierType.STATIC) && attributeList.getAccessType() != JSAttributeList.AccessType.PRIVATE;
  }

  /**
   * Hands the processor the members of the same name and kind in the classes that extend or implement the member's class, directly
   * or not, each class once; returns false where the processor stopped the walk.
   */
  public static boolean iterateMembersDown(@NotNull JSPsiElementBase member, @NotNull Processor<? super JSPsiElementBase> processor) {
    JSClass memberClass = PsiTreeUtil.getParentOfType(member, JSClass.class);
    if (memberClass == null || member.getName() == null) return true;
    Set<JSClass> visited = new HashSet<>();
    Deque<JSClass> toVisit = new ArrayDeque<>(findDirectSubClasses(memberClass));
    while (!toVisit.isEmpty()) {
      JSClass subClass = toVisit.poll();
      if (!visited.add(subClass)) continue;
      for (JSPsiElementBase same : findSameMembers(subClass, member)) {
        if (!processor.process(same)) return false;
      }
      toVisit.addAll(findDirectSubClasses(subClass));
    }
    return true;
  }

  /**
   * The members of the same name and kind in the super classes and implemented interfaces of the member's class, directly or not, that
   * override nothing themselves; empty where the member overrides nothing.
   */
  public static @NotNull Collection<JSPsiElementBase> findTopMembers(@NotNull JSQualifiedNamedElement member) {
    Set<JSPsiElementBase> result = new LinkedHashSet<>();
    JSClass memberClass = PsiTreeUtil.getParentOfType(member, JSClass.class);
    if (memberClass == null || member.getName() == null) return result;
    JSClassUtils.processClassesInHierarchy(memberClass, true, (aClass, substitutor, fromImplements) -> {
      if (aClass != memberClass && !hasSuperMember(aClass, member)) {
        result.addAll(findSameMembers(aClass, member));
      }
      return true;
    });
    return result;
  }

  private static boolean hasSuperMember(@NotNull JSClass memberClass, @NotNull JSPsiElementBase member) {
    return !JSClassUtils.processClassesInHierarchy(memberClass, true, (aClass, substitutor, fromImplements) ->
      aClass == memberClass || findSameMembers(aClass, member).isEmpty());
  }

  /**
   * The member a property of an object literal stands for in the type the literal is given to, with that type's class; object literals
   * get no contextual type here, so there is none.
   */
  public static @Nullable Pair<JSClass, JSPsiElementBase> findSuperMembersFromContextType(@NotNull JSPsiElementBase element) {
    return null;
  }

  private static @NotNull List<JSPsiElementBase> findSameMembers(@NotNull JSClass aClass, @NotNull JSPsiElementBase member) {
    List<JSPsiElementBase> result = new ArrayList<>();
    for (JSElement candidate : aClass.getMembers()) {
      if (candidate instanceof JSPsiElementBase && member.getName().equals(((JSPsiElementBase)candidate).getName()) &&
          (candidate instanceof JSFunction) == (member instanceof JSFunction)) {
        result.add((JSPsiElementBase)candidate);
      }
    }
    return result;
  }
}
