package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import org.jetbrains.annotations.Nullable;

/**
 * An ES6 class declaration.
 */
public interface ES6Class extends JSElement, JSClass {
  /** The class's constructor, or null where the class declares none. */
  @Override
  @Nullable JSFunction getConstructor();
}
