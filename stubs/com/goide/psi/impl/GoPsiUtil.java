// Stand-in for the Go plug-in's GoPsiUtil: helpers over the Go tree.
package com.goide.psi.impl;

import com.goide.psi.GoFile;
import com.goide.psi.GoFunctionLit;
import com.goide.psi.GoFunctionOrMethodDeclaration;
import com.goide.psi.GoImportSpec;
import com.goide.psi.GoPackageClause;
import com.goide.psi.GoSignature;
import com.goide.psi.GoStatement;
import com.goide.psi.GoTopLevelDeclaration;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public final class GoPsiUtil {
  private GoPsiUtil() {
  }

  /**
   * Whether the element is a top-level declaration, or a name declared by one outside function bodies and
   * signatures (a type spec, a var or const definition, a struct field, an interface method).
   */
  public static boolean isTopLevelDeclaration(@Nullable PsiElement element) {
    if (element == null) return false;
    if (element instanceof GoTopLevelDeclaration || element instanceof GoPackageClause || element instanceof GoImportSpec) return true;
    for (PsiElement current = element.getParent(); current != null && !(current instanceof GoFile); current = current.getParent()) {
      if (current instanceof GoStatement || current instanceof GoFunctionLit || current instanceof GoSignature ||
          current instanceof GoFunctionOrMethodDeclaration) {
        return false;
      }
      if (current instanceof GoTopLevelDeclaration) return true;
    }
    return false;
  }
}
