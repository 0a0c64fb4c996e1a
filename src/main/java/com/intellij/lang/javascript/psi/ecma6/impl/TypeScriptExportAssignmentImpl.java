/*
 * PSI for a TypeScript "export =" statement, built from a tree node or a stub. The exported
 * expression is its first direct expression child, which also serves as the stub-safe element. The
 * initializer reference is that expression's text when it is a reference.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.stubs.TypeScriptExportAssignmentStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a TypeScript export assignment: export = expression.
 */
public class TypeScriptExportAssignmentImpl extends JSStubElementImpl<TypeScriptExportAssignmentStub> implements TypeScriptExportAssignment {
  public TypeScriptExportAssignmentImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptExportAssignmentImpl(@NotNull TypeScriptExportAssignmentStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public @Nullable JSExpression getExpression() {
    // This returns null when no expression child has been parsed.
    return PsiTreeUtil.getChildOfType(this, JSExpression.class);
  }

  @Override
  public @Nullable JSElement getStubSafeElement() {
    return getExpression();
  }

  @Override
  public @Nullable String getInitializerReference() {
    JSExpression expression = getExpression();
    // Only a reference expression gives text: "export = Foo.bar" yields "Foo.bar", while "export =
    // f()" yields null.
    return expression instanceof JSReferenceExpression ? expression.getText() : null;
  }
}
