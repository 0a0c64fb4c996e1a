package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.lang.javascript.psi.JSCallExpression;

import org.jetbrains.annotations.NotNull;

/**
 * A call: the called code may change what the flow knows, and an assertion call narrows after it.
 */
public final class JSCallInstruction extends JSInstruction {
  public JSCallInstruction(@NotNull JSCallExpression call, int num) {
    super(call, num);
  }
}
