package com.intellij.lang.ecmascript6.psi.stubs;

import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;

/**
 * Stub of the default binding of an import declaration.
 */
public interface ES6ImportedBindingStub extends ES6ImportedExportedDefaultBindingStub<ES6ImportedBinding> {
}
