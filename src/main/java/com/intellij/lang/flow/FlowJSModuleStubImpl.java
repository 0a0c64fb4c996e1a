/*
 * Keeps a Flow module declaration in the stub tree under FLOW_MODULE with only the base stub data,
 * though it is typed as a TypeScript module stub; it is built from the parsed module or the stub
 * stream, and createPsi rebuilds a Flow module element.
 */
package com.intellij.lang.flow;

import com.intellij.lang.javascript.flow.FlowJSElementTypes;
import com.intellij.lang.javascript.flow.psi.impl.FlowJSModuleImpl;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.stubs.TypeScriptModuleStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a Flow module declaration: declare module 'm' { ... }; it stores nothing beyond the base stub data.
 */
public final class FlowJSModuleStubImpl extends JSStubBase<TypeScriptModule> implements TypeScriptModuleStub {
  public FlowJSModuleStubImpl(TypeScriptModule psi, StubElement parent) {
    super(psi, parent, FlowJSElementTypes.FLOW_MODULE);
  }

  public FlowJSModuleStubImpl(@NotNull StubInputStream dataStream, StubElement parent) throws IOException {
    // Must use the same FLOW_MODULE type as the building constructor for a stored stub to
    // round-trip.
    super(dataStream, parent, FlowJSElementTypes.FLOW_MODULE);
  }

  @Override
  public TypeScriptModule createPsi() {
    return new FlowJSModuleImpl(this, FlowJSElementTypes.FLOW_MODULE);
  }
}
