package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSProperty;

/**
 * A property of an ES6 object literal.
 */
public interface ES6Property extends JSProperty {
  /** True for a shorthand property, { a }, which has no value of its own. */
  boolean isShorthanded();
}
