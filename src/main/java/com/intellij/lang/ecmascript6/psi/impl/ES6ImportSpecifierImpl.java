package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportSpecifierStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of one imported name in the braces of an import declaration.
 */
public class ES6ImportSpecifierImpl extends StubBasedPsiElementBase<ES6ImportSpecifierStub> implements ES6ImportSpecifier {
  public ES6ImportSpecifierImpl(@NotNull ASTNode node) {
    super(node);
  }

  public ES6ImportSpecifierImpl(@NotNull ES6ImportSpecifierStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public @Nullable ES6ImportSpecifierAlias getAlias() {
    return PsiTreeUtil.getChildOfType(this, ES6ImportSpecifierAlias.class);
  }

  /** The name token the specifier starts with. */
  @Override
  public @Nullable String getDeclaredName() {
    ASTNode name = getNode().getFirstChildNode();
    return name != null ? name.getText() : null;
  }

  /** The dialect of the file or of the nearest JavaScript element above, as JavaScript elements take it. */
  @Override
  public @NotNull Language getLanguage() {
    return DialectDetector.calculateJSLanguage(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitImportSpecifier(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
