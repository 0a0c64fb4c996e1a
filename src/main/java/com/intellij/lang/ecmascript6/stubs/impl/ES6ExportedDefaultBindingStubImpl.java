/*
 * Keeps the default binding of an export declaration in the stub tree, with no stored data or
 * index entries beyond JSStubBase. It implements the stub interface named for both imported and
 * exported default bindings, typed with the export PSI. Both constructors and createPsi fix its
 * element type to EXPORTED_DEFAULT_BINDING.
 */
package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ExportedDefaultBinding;
import com.intellij.lang.ecmascript6.psi.impl.ES6ExportedDefaultBindingImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportedExportedDefaultBindingStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import java.io.IOException;

/**
 * Stub of the default binding of an export declaration: export a from "m".
 */
public final class ES6ExportedDefaultBindingStubImpl extends JSStubBase<ES6ExportedDefaultBinding> implements ES6ImportedExportedDefaultBindingStub<ES6ExportedDefaultBinding> {
  public ES6ExportedDefaultBindingStubImpl(ES6ExportedDefaultBinding psi, StubElement parent) {
    super(psi, parent, ES6StubElementTypes.EXPORTED_DEFAULT_BINDING);
  }

  public ES6ExportedDefaultBindingStubImpl(StubInputStream dataStream, StubElement parentStub) throws IOException {
    super(dataStream, parentStub, ES6StubElementTypes.EXPORTED_DEFAULT_BINDING);
  }

  @Override
  public ES6ExportedDefaultBinding createPsi() {
    // The PSI and the stub share one element type, so a binding restored from the stream is the
    // same kind as the one built from source.
    return new ES6ExportedDefaultBindingImpl(this, ES6StubElementTypes.EXPORTED_DEFAULT_BINDING);
  }
}
