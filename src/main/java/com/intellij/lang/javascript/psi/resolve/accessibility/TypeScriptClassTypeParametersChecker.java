/*
 * Rejects, in type contexts only, a reference from a static member of a class to a type parameter
 * that the class itself declares. check finds the class enclosing the type parameter and drops
 * parameters owned by a function nested inside that class. It then climbs from the place through
 * attribute-list owners until it reaches the one whose parent is that class, and the static
 * modifier of that member decides the result.
 */
package com.intellij.lang.javascript.psi.resolve.accessibility;

import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.AccessibilityProcessingHandler;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type parameters of a class belong to its instances: static members of the class cannot refer to them.
 */
public final class TypeScriptClassTypeParametersChecker implements JSAccessibilityChecker {
  public static final TypeScriptClassTypeParametersChecker INSTANCE = new TypeScriptClassTypeParametersChecker();

  private TypeScriptClassTypeParametersChecker() {
  }

  @Override
  public boolean isAvailable(@NotNull AccessibilityProcessingHandler handler, @NotNull SinkResolveProcessor<?> processor) {
    // A resolve outside a type context skips this rule.
    return processor.isTypeContext();
  }

  @Override
  public @Nullable JSResolveResult.ProblemKind check(@Nullable PsiElement place, @NotNull PsiElement element) {
    if (place == null || !(element instanceof TypeScriptTypeParameter)) return null;
    JSClass owner = PsiTreeUtil.getParentOfType(element, JSClass.class);
    if (owner == null) return null;
    // a type parameter of a method of the class belongs to the method
    JSFunctionItem function = PsiTreeUtil.getParentOfType(element, JSFunctionItem.class);
    // Strict ancestry: the parameter's nearest function must lie inside the class, so a class
    // nested in a function keeps its own parameters checked.
    if (function != null && PsiTreeUtil.isAncestor(owner, function, true)) return null;
    // The climb passes members of nested classes, since their parent is the nested class, and
    // stops at the member that sits directly in the owner; for example in `class C<T> { static
    // f(): T }` the place in the return type reaches f, which is static, so T is reported.
    for (JSAttributeListOwner member = PsiTreeUtil.getParentOfType(place, JSAttributeListOwner.class);
         member != null;
         member = PsiTreeUtil.getParentOfType(member, JSAttributeListOwner.class)) {
      if (member.getParent() == owner) {
        JSAttributeList attributeList = member.getAttributeList();
        return attributeList != null && attributeList.hasModifier(JSAttributeList.ModifierType.STATIC)
               ? JSResolveResult.ProblemKind.ELEMENT_IS_NOT_ACCESSIBLE
               : null;
      }
    }
    // A place inside no member of the class, such as its heritage clause, is left accessible.
    return null;
  }
}
