package com.intellij.lang.ecmascript6.psi.stubs;

import com.intellij.lang.ecmascript6.psi.ES6ImportedExportedDefaultBinding;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

/**
 * Stub of a default binding of an import or export declaration.
 */
public interface ES6ImportedExportedDefaultBindingStub<T extends ES6ImportedExportedDefaultBinding> extends JSStubElement<T> {
}
