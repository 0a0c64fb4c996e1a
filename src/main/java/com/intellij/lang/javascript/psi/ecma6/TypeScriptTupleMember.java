package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * PSI of one member of a tuple type: {@code A}, {@code b?: B} or {@code ...c: C[]}; its name is the label before the colon.
 */
public interface TypeScriptTupleMember extends JSElement {
}
