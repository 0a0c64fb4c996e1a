package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.ecmascript6.psi.ES6NamedImports;
import com.intellij.lang.ecmascript6.psi.stubs.ES6NamedImportsStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of the braces of an import declaration with its specifiers.
 */
public class ES6NamedImportsImpl extends StubBasedPsiElementBase<ES6NamedImportsStub> implements ES6NamedImports {
  public ES6NamedImportsImpl(@NotNull ASTNode node) {
    super(node);
  }

  public ES6NamedImportsImpl(@NotNull ES6NamedImportsStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  /** The dialect of the file or of the nearest JavaScript element above, as JavaScript elements take it. */
  @Override
  public @NotNull Language getLanguage() {
    return DialectDetector.calculateJSLanguage(this);
  }

  @Override
  public ES6ImportSpecifier @NotNull [] getSpecifiers() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, ES6ImportSpecifier.class).toArray(new ES6ImportSpecifier[0]);
  }
}
