/*
 * Implements the PSI element for a namespace or module declaration and decides whether it is
 * external and whether it augments another module. The quoted module name comes from the stub when
 * the green stub is a TypeScriptModuleStubImpl, otherwise from the first string literal child. A
 * module is external exactly when that name exists. Augmentation is decided first by the global
 * keyword and then by where an external module sits.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.stubs.TypeScriptModuleStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptModuleStubImpl;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a namespace or module declaration: namespace N.M { ... }, declare module "m" { ... }.
 */
public class TypeScriptModuleImpl extends JSStubElementImpl<TypeScriptModuleStub> implements TypeScriptModule {
  public TypeScriptModuleImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptModuleImpl(@NotNull TypeScriptModuleStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public @Nullable String getExternalModuleText() {
    // getGreenStub is read rather than getStub, so a stub that is still held while the tree is
    // loaded is used too.
    if (getGreenStub() instanceof TypeScriptModuleStubImpl stub) return stub.getExternalModuleText();
    Pair<String, PsiElement> literal = JSPsiImplUtils.getChildStringLiteralWithText(this);
    return literal == null ? null : literal.first;
  }

  @Override
  public boolean isExternal() {
    return getExternalModuleText() != null;
  }

  @Override
  public boolean isAugmentation() {
    // declare global { ... } adds to the global scope, so it counts as an augmentation before any
    // other check.
    if (getNode().findChildByType(JSTokenTypes.GLOBAL_KEYWORD) != null) return true;
    if (!isExternal()) return false;
    // The loop walks outward through the contexts. An external module nested in another module is
    // an augmentation, while one at file level is an augmentation only if the file imports or
    // exports at its top level; if neither is found, the result is false.
    for (PsiElement context = getContext(); context != null; context = context.getContext()) {
      if (context instanceof TypeScriptModule) return true;
      if (context instanceof PsiFile) return isModuleFile((PsiFile)context);
    }
    return false;
  }

  /** A file that imports or exports at its top level. */
  private static boolean isModuleFile(@NotNull PsiFile file) {
    for (PsiElement child = file.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Only top-level children are checked, so an import inside a namespace does not make the
      // file a module.
      if (child instanceof ES6ImportDeclaration || child instanceof ES6ExportDeclaration || child instanceof ES6ExportDefaultAssignment) {
        return true;
      }
    }
    return false;
  }
}
