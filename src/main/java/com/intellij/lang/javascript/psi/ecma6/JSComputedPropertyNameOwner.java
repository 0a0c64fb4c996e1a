package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.javascript.psi.JSElement;
import org.jetbrains.annotations.Nullable;

/**
 * A member whose name may be computed ({@code [expression]}).
 */
public interface JSComputedPropertyNameOwner extends JSElement {
  /** The computed name; null where the name is written plainly. */
  @Nullable ES6ComputedName getComputedPropertyName();
}
