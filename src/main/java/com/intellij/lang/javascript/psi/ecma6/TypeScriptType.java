package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSUnknownType;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of a type node.
 */
public interface TypeScriptType extends JSTypeDeclaration {
  /** The type the node stands for: the type its text spells out, unknown where the text is no type. */
  default @NotNull JSType calculateType() {
    JSType type = getJSType();
    return type != null ? type : JSUnknownType.TS_INSTANCE;
  }
}
