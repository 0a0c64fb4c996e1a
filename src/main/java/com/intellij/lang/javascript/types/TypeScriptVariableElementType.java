package com.intellij.lang.javascript.types;

import org.jetbrains.annotations.NonNls;

/**
 * Stub element type for TypeScript variables; fields and enum members extend it with their own stubs and PSI.
 */
public class TypeScriptVariableElementType extends JSVariableElementType {
  public TypeScriptVariableElementType(@NonNls String debugName) {
    super(debugName);
  }
}
