package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.stubs.ES6FromClauseStub;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.ecmascript6.stubs.impl.ES6FromClauseStubImpl;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

/**
 * PSI of the from clause of an import or export: from "module".
 */
public class ES6FromClauseImpl extends StubBasedPsiElementBase<ES6FromClauseStub> implements ES6FromClause {
  public ES6FromClauseImpl(@NotNull ASTNode node) {
    super(node);
  }

  public ES6FromClauseImpl(@NotNull ES6FromClauseStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  /** The module text kept in the stub where the clause is built from one, else read from the clause's string. */
  @Override
  public @Nullable String getReferenceText() {
    if (getStub() instanceof ES6FromClauseStubImpl stub) return stub.getReferenceText();
    Pair<String, PsiElement> literal = JSPsiImplUtils.getChildStringLiteralWithText(this);
    return literal == null ? null : literal.first;
  }

  @Override
  public @NotNull Collection<PsiElement> resolveReferencedElements() {
    return JSFileReferencesUtil.resolveModuleReferences(this);
  }

  /** The references of the module path in the clause's string, the last to the module's file. */
  @Override
  public PsiReference @NotNull [] getReferences() {
    return JSFileReferencesUtil.calcImportExportFromClauseReferences(this, null);
  }

  /** The dialect of the file or of the nearest JavaScript element above, as JavaScript elements take it. */
  @Override
  public @NotNull Language getLanguage() {
    return DialectDetector.calculateJSLanguage(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitES6FromClause(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
