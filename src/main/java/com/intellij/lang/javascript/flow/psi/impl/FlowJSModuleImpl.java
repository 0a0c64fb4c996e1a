package com.intellij.lang.javascript.flow.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptModuleImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptModuleStub;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of a Flow module declaration: declare module 'm' { declarations }, read as a TypeScript module.
 */
public class FlowJSModuleImpl extends TypeScriptModuleImpl {
  public FlowJSModuleImpl(@NotNull ASTNode node) {
    super(node);
  }

  public FlowJSModuleImpl(@NotNull TypeScriptModuleStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
