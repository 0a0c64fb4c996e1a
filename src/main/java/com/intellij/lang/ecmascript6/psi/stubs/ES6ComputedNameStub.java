package com.intellij.lang.ecmascript6.psi.stubs;

import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

/**
 * Stub of a computed member name: [expression].
 */
public interface ES6ComputedNameStub extends JSStubElement<ES6ComputedName> {
}
