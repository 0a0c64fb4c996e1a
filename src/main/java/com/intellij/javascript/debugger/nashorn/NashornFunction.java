/*
 * Wraps a JDI reference to a script function as a debugger function value with the FUNCTION type,
 * reusing the object handling of its superclass, so nothing about the function needs loading
 * later.
 */
package com.intellij.javascript.debugger.nashorn;

import com.intellij.javascript.debugger.nashorn.jdi.JdiValueManager;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ThreadReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;
import org.jetbrains.debugger.values.FunctionValue;
import org.jetbrains.debugger.values.ValueType;

/**
 * A Nashorn script function; its source text is its value string. Nashorn gives no script id or position for it.
 */
final class NashornFunction extends NashornObject implements FunctionValue {
  NashornFunction(@NotNull ObjectReference objectReference, @Nullable String valueString, @NotNull ThreadReference threadReference,
                  @NotNull JdiValueManager valueManager) {
    super(ValueType.FUNCTION, objectReference, valueString, threadReference, valueManager);
  }

  @NotNull
  @Override
  public Promise<FunctionValue> resolve() {
    // The value is complete when built, so resolving gives back an already fulfilled promise that
    // holds this same object, with no work on the manager thread.
    return Promises.resolvedPromise(this);
  }

  @Nullable
  @Override
  public Object getScriptId() {
    return null;
  }

  @Override
  public int getOpenParenLine() {
    // The line and the column are both -1, never a real index, because no position is known.
    return -1;
  }

  @Override
  public int getOpenParenColumn() {
    return -1;
  }
}
