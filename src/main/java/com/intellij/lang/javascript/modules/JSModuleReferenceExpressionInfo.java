/*
 * Describes an unresolved reference expression, such as Foo in Foo.bar or new Foo().bar, for
 * import suggestions. It records the name, whether to show the import hint, and whether the
 * reference is used with new. It also keeps the enclosing reference that qualifies on this one,
 * along with its name.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.settings.JSApplicationSettings;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSModuleReferenceExpressionInfo extends JSSimpleModuleReferenceInfo {
  /**
   * myParentName and myParent are either both set or both null.
   */
  @org.jetbrains.annotations.Nullable private final String myParentName;
  @org.jetbrains.annotations.Nullable private final JSReferenceExpression myParent;
  @NotNull private final JSContext myContext;

  public static boolean isShowHint(@NotNull PsiElement element) {
    // TypeScript uses its own popup setting alone; for other dialects the JS setting must be on
    // and the element must be inside an external module.
    if (DialectDetector.isTypeScript(element)) return JSApplicationSettings.getInstance().showTSImportPopupEffective(element.getProject());
    if (!JSApplicationSettings.getInstance().showJSImportPopupEffective(element.getProject())) return false;
    return ES6PsiUtil.findExternalModule(element) != null;
  }

  public JSModuleReferenceExpressionInfo(@NotNull final JSReferenceExpression node) {
    // The hint flag is computed once, here, and passed to the superclass.
    super(node.getReferenceName(), isShowHint(node));
    final PsiElement parent = getParentElement(node);

    // A reference that is the direct child of a new expression is in instance context, as in new
    // Foo(); any other placement counts as static.
    myContext = node.getParent() instanceof JSNewExpression ? JSContext.INSTANCE : JSContext.STATIC;

    String name = parent == null ? null : ((JSReferenceExpression)parent).getReferenceName();
    // A parent name that JsDefinedInObject reports as predefined for the node's dialect is
    // dropped, leaving both parent fields null.
    if (name != null && !JsDefinedInObject.isPredefined(name, DialectDetector.dialectOfElement(node))) {
      myParentName = name;
      myParent = (JSReferenceExpression)parent;
    }
    else {
      myParent = null;
      myParentName = null;
    }
  }

  private static @Nullable PsiElement getParentElement(@NotNull JSReferenceExpression node) {
    // For new Foo().bar the new expression sits between Foo and the reference bar, so the
    // grandparent is checked.
    if (node.getParent() instanceof JSNewExpression) {
      PsiElement newParent = node.getParent().getParent();
      return newParent instanceof JSReferenceExpression ? newParent : null;
    }
    return node.getParent() instanceof JSReferenceExpression ? node.getParent() : null;
  }

  @Override
  public @NotNull Collection<PsiElement> getResolvedParent() {
    JSReferenceExpression ref = myParent;
    // Resolves the parent reference on each call, with no caching, and returns an empty list when
    // there is no parent.
    return ref == null ? ContainerUtil.emptyList() : JSResolveResult.toElements(ref.multiResolve(false));
  }

  @Override
  public @org.jetbrains.annotations.Nullable PsiElement getParentRef() {
    return myParent;
  }

  @NotNull
  @Override
  public JSContext getContext() {
    return myContext;
  }

  @Override
  public @org.jetbrains.annotations.Nullable String getParentName() {
    return myParentName;
  }
}
