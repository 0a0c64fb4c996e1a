package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ExportDefaultAssignmentStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of an export default assignment: export default expression.
 */
public class ES6ExportDefaultAssignmentImpl extends StubBasedPsiElementBase<ES6ExportDefaultAssignmentStub> implements ES6ExportDefaultAssignment {
  public ES6ExportDefaultAssignmentImpl(@NotNull ASTNode node) {
    super(node);
  }

  public ES6ExportDefaultAssignmentImpl(@NotNull ES6ExportDefaultAssignmentStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  /** The dialect of the file or of the nearest JavaScript element above, as JavaScript elements take it. */
  @Override
  public @NotNull Language getLanguage() {
    return DialectDetector.calculateJSLanguage(this);
  }


  @Override
  public @Nullable JSExpression getExpression() {
    return PsiTreeUtil.getChildOfType(this, JSExpression.class);
  }
}
