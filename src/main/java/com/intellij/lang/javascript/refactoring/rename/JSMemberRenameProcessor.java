/*
 * Renames a member of a non-ActionScript class together with related members in its class
 * hierarchy. canProcessElement accepts only possible hierarchy members that have a containing
 * class. prepareRenaming adds the members found below the element in the hierarchy, including
 * TypeScript overloads. It also adds the related elements JSGetterSetterRenameUtil reports in the
 * same class, and expands each of those downward too. Before renaming, both
 * substituteElementToRename variants call getSuperMember to find a single top member. When one
 * exists, the user chooses between that base member and the current one; otherwise the element
 * goes on unchanged.
 */
package com.intellij.lang.javascript.refactoring.rename;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.refactoring.JSDefaultRenameProcessor;
import com.intellij.lang.javascript.refactoring.JSGetterSetterRenameUtil;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Pass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.presentation.java.SymbolPresentationUtil;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class JSMemberRenameProcessor extends JSDefaultRenameProcessor {

  @Override
  public boolean canProcessElement(@NotNull final PsiElement element) {
    if (!super.canProcessElement(element)) return false;
    if (!JSClassUtils.isPossibleHierarchyMember(element)) return false;
    // ActionScript elements are refused even when they are class members, so this processor never
    // handles them.
    if (DialectDetector.isActionScript(element)) {
      return false;
    }
    JSClass clazz = JSUtils.getMemberContainingClass(element);
    return clazz != null;
  }

  @Override
  public void prepareRenaming(@NotNull final PsiElement element,
                              @NotNull final String newName,
                              @NotNull final Map<PsiElement, String> allRenames,
                              @NotNull final SearchScope scope) {
    // The base processor fills allRenames first. The hierarchy entries added below go on top and
    // overwrite any key already present.
    super.prepareRenaming(element, newName, allRenames, scope);
    if (!JSClassUtils.isPossibleHierarchyMember(element)) return;
    JSClass clazz = JSUtils.getMemberContainingClass(element);
    if (clazz == null) return;
    iterateMembersDown(element, newName, allRenames);
    // Related elements come back with their own target names, which may differ from newName. That
    // is why each entry's own value is used both here and in the downward expansion below.
    Map<PsiElement, String> elementsToRename = JSGetterSetterRenameUtil.getRelatedElementsInClass(element, clazz, newName);
    allRenames.putAll(elementsToRename);
    // Each related element is expanded separately, so members beneath it in the hierarchy get that
    // element's new name rather than the original newName.
    for (Map.Entry<PsiElement, String> e : elementsToRename.entrySet()) {
      iterateMembersDown(e.getKey(), e.getValue(), allRenames);
    }
  }

  /**
   * Expands one member to the members below it. Only when the member can act as a super member is
   * each member from the downward iteration mapped to newName, together with its overloads. The
   * callback always returns true, so the iteration is never cut short.
   */
  private static void iterateMembersDown(@NotNull PsiElement element,
                                         String newName,
                                         @NotNull Map<PsiElement, String> allRenames) {
    JSAttributeListOwner jsMember = (JSAttributeListOwner)element;
    if (JSInheritanceUtil.canBeSuperMember(jsMember) && element instanceof JSPsiElementBase) {
      JSInheritanceUtil.iterateMembersDown((JSPsiElementBase)element,
                                        member -> {
                                          addMemberWithOverload(member, newName, allRenames);
                                          return true;
                                        });
    }
  }

  /**
   * For a TypeScript function, every overload and implementation returned for it is mapped to the
   * same newName, so all its signatures are renamed together.
   */
  private static void addMemberWithOverload(JSPsiElementBase el, String newName, Map<PsiElement, String> allRenames) {
    allRenames.put(el, newName);
    if (el instanceof TypeScriptFunction) {
      for (TypeScriptFunction function : TypeScriptPsiUtil.getAllOverloadsWithImplementation(((TypeScriptFunction)el))) {
        allRenames.put(function, newName);
      }
    }
  }

  @Override
  public void substituteElementToRename(final @NotNull PsiElement element,
                                        final @NotNull Editor editor,
                                        final @NotNull Pass<? super PsiElement> renameCallback) {
    Pair<JSPsiElementBase, JSClass> memberJSClassPair = getSuperMember(element);
    // With no single base member there is nothing to offer, so the element is renamed as it is.
    if (memberJSClassPair == null) {
      processSubstituted(element, editor, renameCallback);
      return;
    }

    JSPsiElementBase parentMember = memberJSClassPair.first;
    JSPsiElementBase currentMember = (JSPsiElementBase)element;
    String title = getMemberTitle(parentMember);
    // The popup offers the base member and the current member, labelled with the member kind. The
    // callback receives whichever one is picked.
    substituteWithPopup(editor, renameCallback, getDialogTitle(parentMember, memberJSClassPair.second),
                        null, parentMember, JavaScriptBundle.message("js.rename.base.member", title),
                        currentMember, JavaScriptBundle.message("js.rename.current.member", title));
  }


  /**
   * This variant has no callback and returns the result of substituteWithPopup directly. It also
   * passes a prompt asking whether to rename the base method. Without a base member the superclass
   * decides.
   */
  @Nullable
  @Override
  public PsiElement substituteElementToRename(@NotNull final PsiElement element, @Nullable final Editor editor) {
    Pair<JSPsiElementBase, JSClass> memberJSClassPair = getSuperMember(element);
    if (memberJSClassPair == null) return super.substituteElementToRename(element, editor);

    JSPsiElementBase parentMember = memberJSClassPair.first;
    JSClass parentClass = memberJSClassPair.second;

    String memberTitle = getMemberTitle(parentMember);
    return substituteWithPopup(editor, null, getDialogTitle(parentMember, parentClass),
                               JavaScriptBundle.message("rename.prompt.do.you.want.to.rename.base.method",
                                                        "rename",
                                                        1),
                               parentMember, JavaScriptBundle.message("js.rename.base.member", memberTitle),
                               element, JavaScriptBundle.message("js.rename.current.member", memberTitle));
  }

  /**
   * Finds the single top-most member the element overrides or implements, paired with that
   * member's class. It returns null when the element is not a hierarchy member, cannot have a
   * super member or has no containing class. It also returns null when findTopMembers yields two
   * or more members, or when the top member or its class is missing.
   */
  @Nullable
  private static Pair<JSPsiElementBase, JSClass> getSuperMember(final PsiElement element) {
    if (!JSClassUtils.isPossibleHierarchyMember(element)) {
      return null;
    }

    JSAttributeListOwner jsMember = (JSAttributeListOwner)element;
    JSClass jsClass = JSUtils.getMemberContainingClass(element);
    if (!JSInheritanceUtil.canHaveSuperMember(jsMember) || jsClass == null) return null;

    Collection<? extends JSPsiElementBase> members = JSInheritanceUtil.findTopMembers((JSQualifiedNamedElement)jsMember);
    // Two or more top members make the base ambiguous, so no substitution is offered.
    if (members.size() > 1) return null;

    JSPsiElementBase parentMember = ContainerUtil.getFirstItem(members);
    JSClass parentClass = JSUtils.getMemberContainingClass(parentMember);

    // This covers an empty findTopMembers result as well as a top member that has no containing
    // class.
    if (parentMember == null || parentClass == null) return null;
    return Pair.create(parentMember, parentClass);
  }

  /**
   * The verb is "implements" when the base class is an interface and "overrides" otherwise. It is
   * combined with the base member's name, the member kind word and the class's presentable text.
   */
  @NotNull
  @NlsContexts.DialogTitle
  private static String getDialogTitle(JSPsiElementBase parentMember, JSClass parentClass) {
    String memberName = getMemberTitle(parentMember);
    String verb;
    if (parentClass.isInterface()) {
      verb = JavaScriptBundle.message("js.rename.member.title.implements");
    }
    else {
      verb = JavaScriptBundle.message("js.rename.member.title.overrides");
    }
    return JavaScriptBundle.message("js.rename.member.title", parentMember.getName(), verb, memberName,
                                    SymbolPresentationUtil.getSymbolPresentableText(parentClass));
  }

  @Nls
  @NotNull
  private static String getMemberTitle(JSPsiElementBase parentMember) {
    // JSField gives the field term; any other member gives the method term.
    return parentMember instanceof JSField
           ? JavaScriptBundle.message("javascript.language.term.field")
           : JavaScriptBundle.message("javascript.language.term.method");
  }
}
