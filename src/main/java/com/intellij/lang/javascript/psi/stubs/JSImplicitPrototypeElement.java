package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;

import org.jetbrains.annotations.Nullable;

/**
 * An implicit member that a class's prototype declares (a name assigned through {@code Foo.prototype}).
 */
public interface JSImplicitPrototypeElement extends JSImplicitElement {
  /** The class whose prototype declares the member, or null where it cannot be found. */
  @Nullable JSClass getOwnerClass();
}
