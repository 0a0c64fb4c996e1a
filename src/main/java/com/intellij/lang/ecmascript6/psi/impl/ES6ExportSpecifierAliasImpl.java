/*
 * Lets the alias in an export specifier find the element it renames. It first uses the specifier's
 * own references. If that finds nothing and the list is local, it scans the export declaration's
 * top-level siblings for a matching name. One constructor wraps a parsed tree node and the other
 * wraps a stub.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ExportSpecifierAliasStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of the alias after "as" in an export specifier.
 */
public class ES6ExportSpecifierAliasImpl extends StubBasedPsiElementBase<ES6ExportSpecifierAliasStub> implements ES6ExportSpecifierAlias {
  public ES6ExportSpecifierAliasImpl(@NotNull ASTNode node) {
    super(node);
  }

  public ES6ExportSpecifierAliasImpl(@NotNull ES6ExportSpecifierAliasStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  /**
   * What the reference of the specifier's name resolves to; in a local export list ({@code export {a as b}}, no from
   * clause) the file's top-level declaration of that name.
   */
  @Override
  public @Nullable PsiElement findAliasedElement() {
    PsiElement specifier = getParent();
    // Only the first resolve result is kept, and with no parent there is nothing to resolve.
    PsiElement resolved = specifier != null ? ContainerUtil.getFirstItem(JSResolveResult.resolveChildReferences(specifier)) : null;
    // The scan runs only if resolving found nothing, the parent is a specifier in an export
    // declaration, and there is no from clause. In export {a as b} from "m", the name a belongs to
    // another module, so a local match would be wrong.
    if (resolved != null || !(specifier instanceof ES6ExportSpecifier) || !(specifier.getParent() instanceof ES6ExportDeclaration declaration) ||
        PsiTreeUtil.getChildOfType(declaration, ES6FromClause.class) != null) {
      return resolved;
    }
    String name = ((ES6ExportSpecifier)specifier).getDeclaredName();
    // Children are checked in source order, so the first match wins. For example, function a(){}
    // followed by export {a as b} returns the function. Nested declarations are not visited.
    for (PsiElement child = declaration.getParent().getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSPsiElementBase && name != null && name.equals(((JSPsiElementBase)child).getName())) return child;
      // A var statement has no name of its own, so its variables are checked one by one: let x =
      // 1, a = 2 yields a.
      if (child instanceof JSVarStatement) {
        for (JSVariable variable : PsiTreeUtil.getChildrenOfTypeAsList(child, JSVariable.class)) {
          if (name != null && name.equals(variable.getName())) return variable;
        }
      }
    }
    // Null when the name is missing or no top-level declaration matches.
    return null;
  }
}
