/*
 * Wraps a Nashorn JDI stack frame as a debugger call frame with a single local scope and an
 * evaluation context bound to that frame. The receiver is resolved lazily: when requested, a
 * command on the debugger manager thread reads the frame's ':this' local. It reuses or caches a
 * Nashorn object value for that local through the value manager. It then completes the promise
 * with a variable named 'this'.
 */
package com.intellij.javascript.debugger.nashorn;

import com.intellij.debugger.jdi.LocalVariableProxyImpl;
import com.intellij.debugger.jdi.StackFrameProxyImpl;
import com.intellij.javascript.debugger.nashorn.jdi.AsyncResultCommand;
import com.intellij.javascript.debugger.nashorn.jdi.JdiValueManager;
import com.intellij.openapi.util.NotNullLazyValue;
import com.sun.jdi.ObjectReference;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.AsyncValueLoader;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.CallFrameBase;
import org.jetbrains.debugger.Scope;
import org.jetbrains.debugger.ScopeType;
import org.jetbrains.debugger.Variable;
import org.jetbrains.debugger.VariableImpl;
import org.jetbrains.debugger.values.Value;
import org.jetbrains.debugger.values.ValueType;

final class NashornCallFrame extends CallFrameBase {
  public static final String THIS_NAME = ":this";

  private final AsyncValueLoader<Variable> receiverVariable;
  private final Object equalityObject;

  NashornCallFrame(@NotNull final JdiValueManager valueManager, @NotNull final StackFrameProxyImpl frame, int line, int column) {
    super(null, line, column, new NashornCallFrameEvaluateContext(frame, valueManager));

    // Frames are compared by the proxy's hash code boxed as an Integer, so frames with equal
    // hashes count as the same.
    equalityObject = frame.hashCode();
    List<Scope> scopesValue = Collections.singletonList(new NashornScope(ScopeType.LOCAL, frame, valueManager));
    setHasOnlyGlobalScope(false);
    setScopes(NotNullLazyValue.createConstantValue(scopesValue));
    receiverVariable = new AsyncValueLoader<Variable>() {
      @Override
      @NotNull
      protected AsyncPromise<Variable> load(@NotNull final AsyncPromise<Variable> promise) {
        valueManager.getManagerThread().schedule(new AsyncResultCommand<Variable>(promise) {
          @Override
          protected void doAction() throws Exception {
            final LocalVariableProxyImpl thisVariable = frame.visibleVariableByName(THIS_NAME);
            // Without a visible ':this' local, the promise resolves with null rather than failing.
            if (thisVariable == null) {
              promise.setResult(null);
            }
            else {
              final ObjectReference reference = (ObjectReference)frame.getValue(thisVariable);
              Value value = valueManager.getCachedValue(reference);
              // A cached value for the reference is reused; otherwise a new object value is
              // stored, and whichever instance getOrCacheValue returns is used.
              if (value == null) {
                value = new NashornObject(ValueType.OBJECT, reference, null, frame.threadProxy().getThreadReference(), valueManager);
                value = valueManager.getOrCacheValue(reference, value);
              }
              // The variable is shown as 'this', without the colon used in the frame.
              promise.setResult(new VariableImpl("this", value, null));
            }
          }
        });
        return promise;
      }
    };
  }

  @NotNull
  @Override
  public Promise<Variable> getReceiverVariable() {
    return receiverVariable.get();
  }

  @NotNull
  @Override
  public Object getEqualityObject() {
    return equalityObject;
  }
}
