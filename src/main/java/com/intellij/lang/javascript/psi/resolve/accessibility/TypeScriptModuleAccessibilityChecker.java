/*
 * Reports a declaration inside a TypeScript namespace as not accessible from a place outside that
 * namespace unless it carries export. check takes the nearest module enclosing the element and
 * lets places within it through. Otherwise isExported walks parents from the element up to, but
 * not including, that module, looking for an export keyword in any attribute list on the way.
 */
package com.intellij.lang.javascript.psi.resolve.accessibility;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.resolve.AccessibilityProcessingHandler;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A declaration in a TypeScript namespace (module) body that is not exported is visible only inside that namespace.
 */
public final class TypeScriptModuleAccessibilityChecker implements JSAccessibilityChecker {
  public static final TypeScriptModuleAccessibilityChecker INSTANCE = new TypeScriptModuleAccessibilityChecker();

  private TypeScriptModuleAccessibilityChecker() {
  }

  @Override
  public boolean isAvailable(@NotNull AccessibilityProcessingHandler handler, @NotNull SinkResolveProcessor<?> processor) {
    return true;
  }

  @Override
  public @Nullable JSResolveResult.ProblemKind check(@Nullable PsiElement place, @NotNull PsiElement element) {
    if (place == null) return null;
    TypeScriptModule module = PsiTreeUtil.getParentOfType(element, TypeScriptModule.class);
    // Non-strict ancestry counts the module itself as inside; a declaration in no module passes.
    if (module == null || PsiTreeUtil.isAncestor(module, place, false)) return null;
    // For `namespace N { function f() {} }`, a reference to f outside N is reported, while `export
    // function f` passes.
    return isExported(element) ? null : JSResolveResult.ProblemKind.ELEMENT_IS_NOT_ACCESSIBLE;
  }

  /** Whether the declaration (or the statement declaring it) carries the `export` modifier. */
  private static boolean isExported(@NotNull PsiElement element) {
    // The walk stops at the nearest module, so an export on that namespace or an outer one does
    // not count for the element.
    for (PsiElement current = element; current != null && !(current instanceof TypeScriptModule); current = current.getParent()) {
      if (current instanceof JSAttributeListOwner) {
        JSAttributeList attributeList = ((JSAttributeListOwner)current).getAttributeList();
        ASTNode node = attributeList != null ? attributeList.getNode() : null;
        // The export keyword is looked for as a direct token child of the attribute list's node.
        if (node != null && node.findChildByType(JSTokenTypes.EXPORT_KEYWORD) != null) return true;
      }
    }
    return false;
  }
}
