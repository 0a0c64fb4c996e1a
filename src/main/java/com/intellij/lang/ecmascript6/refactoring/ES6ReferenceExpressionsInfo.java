package com.intellij.lang.ecmascript6.refactoring;

import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.MultiMap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The module-level declarations that a piece of code (a declaration being moved or inlined) refers to by plain name, each with
 * that name: where the code goes to another module, they must be imported there.
 */
public final class ES6ReferenceExpressionsInfo {
  private final Map<JSNamedElement, String> myReferencedElements;

  private ES6ReferenceExpressionsInfo(@NotNull Map<JSNamedElement, String> referencedElements) {
    myReferencedElements = referencedElements;
  }

  /** The given declarations, each with the name the code uses (code copied from another module). */
  public static @NotNull ES6ReferenceExpressionsInfo create(@NotNull Map<? extends JSNamedElement, String> referencedElements) {
    return new ES6ReferenceExpressionsInfo(new LinkedHashMap<>(referencedElements));
  }

  /**
   * The declarations of the element's module, outside the element, that unqualified references inside it resolve to, and the
   * declarations of other modules that they resolve to (those the module imports).
   */
  public static @NotNull ES6ReferenceExpressionsInfo getInfo(@NotNull PsiElement element) {
    PsiElement module = ES6PsiUtil.findExternalModule(element);
    Map<JSNamedElement, String> referenced = new LinkedHashMap<>();
    if (module != null) {
      for (JSReferenceExpression reference : PsiTreeUtil.findChildrenOfType(element, JSReferenceExpression.class)) {
        if (reference.getQualifier() != null || reference.getReferenceName() == null) continue;
        PsiElement resolved = reference.resolve();
        if (resolved instanceof JSPsiElementBase && !PsiTreeUtil.isAncestor(element, resolved, false) &&
            (resolved.getContainingFile() == element.getContainingFile() ? ES6PsiUtil.findExternalModule(resolved) == module
                                                                         : ES6PsiUtil.findExternalModule(resolved) != null)) {
          referenced.put((JSPsiElementBase)resolved, reference.getReferenceName());
        }
      }
    }
    return new ES6ReferenceExpressionsInfo(referenced);
  }

  /** The referenced declarations, each with the name the code uses. */
  public @NotNull Map<JSNamedElement, String> getReferencedElements() {
    return Collections.unmodifiableMap(myReferencedElements);
  }

  /**
   * Reports each referenced declaration, but those the filter skips, that its module does not export: another module can't
   * import it.
   */
  public static void addValidations(@NotNull ES6ReferenceExpressionsInfo info,
                                    @NotNull PsiElement member,
                                    @NotNull Condition<PsiElement> skip,
                                    @NotNull MultiMap<PsiElement, String> conflicts) {
    for (Map.Entry<JSNamedElement, String> entry : info.myReferencedElements.entrySet()) {
      JSNamedElement element = entry.getKey();
      if (skip.value(element)) continue;
      if (!ES6PsiUtil.isExported(element)) {
        conflicts.putValue(element, JavaScriptBundle.message("javascript.refactoring.inline.not.exported", entry.getValue()));
      }
    }
  }
}
