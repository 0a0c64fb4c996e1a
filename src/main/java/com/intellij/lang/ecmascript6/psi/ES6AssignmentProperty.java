package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSProperty;

/**
 * A property of an object destructuring pattern with a default value: { a = 1 }.
 */
public interface ES6AssignmentProperty extends JSProperty {
}
