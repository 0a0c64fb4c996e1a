package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.impl.ES6ExportDefaultAssignmentImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ExportDefaultAssignmentStub;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.frameworks.jsx.references.JSXResolveUtil;
import com.intellij.lang.javascript.psi.stubs.ES6DefaultAssignmentModuleIndex;
import com.intellij.lang.javascript.psi.stubs.JSExportDefaultReactComponentIndex;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubBase;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

/**
 * Stub of an export default assignment: export default expression. Every one goes into the default-assignment module index
 * (under the empty key); in a JSX file, one exporting a component name (export default Button, export default class Button
 * {}) stores that name after the base stub data and goes into the React component index by it.
 */
public final class ES6ExportDefaultAssignmentStubImpl extends JSStubBase<ES6ExportDefaultAssignment> implements ES6ExportDefaultAssignmentStub {
  private final @Nullable String myComponentName;

  public ES6ExportDefaultAssignmentStubImpl(ES6ExportDefaultAssignment psi, StubElement parent) {
    super(psi, parent, ES6StubElementTypes.EXPORT_DEFAULT_ASSIGNMENT);
    String name = psi.getInitializerReference();
    if (name == null && psi.getStubSafeElement() instanceof PsiNamedElement named) name = named.getName();
    myComponentName = DialectDetector.isJSX(psi) && JSXResolveUtil.isComponentName(name) ? name : null;
  }

  public ES6ExportDefaultAssignmentStubImpl(StubInputStream dataStream, StubElement parentStub) throws IOException {
    super(dataStream, parentStub, ES6StubElementTypes.EXPORT_DEFAULT_ASSIGNMENT);
    myComponentName = dataStream.readBoolean() ? dataStream.readUTF() : null;
  }

  @Override
  public void serialize(@NotNull StubOutputStream dataStream) throws IOException {
    super.serialize(dataStream);
    dataStream.writeBoolean(myComponentName != null);
    if (myComponentName != null) dataStream.writeUTF(myComponentName);
  }

  @Override
  public void index(@NotNull IndexSink sink) {
    super.index(sink);
    sink.occurrence(ES6DefaultAssignmentModuleIndex.KEY, "");
    if (myComponentName != null) sink.occurrence(JSExportDefaultReactComponentIndex.KEY, myComponentName);
  }

  @Override
  public ES6ExportDefaultAssignment createPsi() {
    return new ES6ExportDefaultAssignmentImpl(this, ES6StubElementTypes.EXPORT_DEFAULT_ASSIGNMENT);
  }
}
