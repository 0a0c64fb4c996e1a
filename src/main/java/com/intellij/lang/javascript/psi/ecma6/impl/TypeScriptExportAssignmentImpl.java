package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.stubs.TypeScriptExportAssignmentStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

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
}
