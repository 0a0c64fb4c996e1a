package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;
import org.jetbrains.annotations.Nullable;

/**
 * An ES6 class declaration.
 */
public interface ES6Class extends JSElement {
  /** The class's constructor, or null where the class declares none. */
  @Nullable JSFunction getConstructor();
}
