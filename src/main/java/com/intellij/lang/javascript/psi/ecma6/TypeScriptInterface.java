package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a interface node.
 */
public interface TypeScriptInterface extends JSClass, TypeScriptCompileTimeType {
  /** The braces with the interface's members; null where the code is incomplete. */
  @Nullable TypeScriptObjectType getBody();
}
