/*
 * Supplies the variables of one Nashorn stack frame to the debugger's variables tree. Loading
 * waits until the variables host asks for it. The host's load then schedules a command on the
 * debugger manager thread, which reads the frame through JDI and settles the returned promise with
 * the list or with the error. Locals are converted one by one, and the names gathered along the
 * way let the frame's scope object add only the properties that no local already supplies.
 */
package com.intellij.javascript.debugger.nashorn;

import com.intellij.debugger.engine.SuspendContextImpl;
import com.intellij.debugger.engine.evaluation.EvaluationContext;
import com.intellij.debugger.engine.events.DebuggerContextCommandImpl;
import com.intellij.debugger.jdi.StackFrameProxyImpl;
import com.intellij.javascript.debugger.nashorn.jdi.JdiValueManager;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.PrimitiveValue;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.Value;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.Scope;
import org.jetbrains.debugger.ScopeType;
import org.jetbrains.debugger.Variable;
import org.jetbrains.debugger.VariableImpl;
import org.jetbrains.debugger.VariablesHost;

/**
 * The variables of a Nashorn frame: its own locals first (the engine's internal slots, named with a leading ':', left out),
 * then the properties of the frame's ":scope" object that no local hides.
 */
final class NashornScope implements Scope {
  private final ScopeType type;
  private final VariablesHost<JdiValueManager> variablesHost;

  NashornScope(@NotNull ScopeType type, @NotNull StackFrameProxyImpl frame, @NotNull JdiValueManager valueManager) {
    this.type = type;
    variablesHost = new VariablesHost<JdiValueManager>(valueManager) {
      @Override
      protected @NotNull Promise<List<Variable>> load() {
        final AsyncPromise<List<Variable>> promise = new AsyncPromise<List<Variable>>();
        // Frame reads through JDI run as a command on the debugger manager thread. The promise is
        // handed back at once and settled there.
        valueManager.getManagerThread().schedule(new DebuggerContextCommandImpl(valueManager.getDebugProcess().getDebuggerContext()) {
          @Override
          public void threadAction(@NotNull SuspendContextImpl suspendContext) {
            updateCacheStamp();
            try {
              promise.setResult(loadVariables(frame, valueManager, getDebuggerContext().createEvaluationContext()));
            }
            catch (Exception e) {
              // Any failure, whether from JDI or from the debugger support lookup, rejects the
              // promise instead of leaving it pending.
              promise.setError(e);
            }
          }
        });
        return promise;
      }
    };
  }

  @NotNull
  private static List<Variable> loadVariables(@NotNull StackFrameProxyImpl frame,
                                              @NotNull JdiValueManager valueManager,
                                              @NotNull EvaluationContext evaluationContext) throws Exception {
    ThreadReference threadReference = frame.threadProxy().getThreadReference();
    NashornDebuggerSupportWrapper debuggerSupport = NashornDebuggerSupportWrapper.get(threadReference, valueManager, evaluationContext);
    List<Variable> variables = new ArrayList<>();
    Set<String> names = new HashSet<>();
    // Locals come in the order that visibleVariables gives them. Each name recorded below is
    // skipped later when the scope object's properties are merged, so a local shadows a scope
    // property with the same name.
    for (LocalVariable local : frame.getStackFrame().visibleVariables()) {
      String name = local.name();
      if (name.startsWith(":")) {
        continue;
      }
      Value value = frame.getStackFrame().getValue(local);
      org.jetbrains.debugger.values.Value scriptValue;
      // A null or a JDI primitive needs no lookup in the debuggee, and the value manager maps it
      // directly: for example, an int 3 becomes a NUMBER value with the text 3.
      if (value == null || value instanceof PrimitiveValue) {
        scriptValue = valueManager.createValue(value);
      }
      else {
        // Any other object is first described by the debugger support under its local's name, and
        // the script value is built from the values of that description.
        ObjectReference description = debuggerSupport.describe(name, value);
        scriptValue = NashornObject.createValue(threadReference, valueManager, debuggerSupport, debuggerSupport.getValues(description));
      }
      variables.add(new VariableImpl(name, scriptValue, null));
      names.add(name);
    }

    Value scope = frame.visibleValueByName(":scope");
    // A frame whose scope slot is missing, null or not an object reference contributes only its
    // locals.
    if (scope instanceof ObjectReference) {
      NashornObject.loadVariables(variables, (ObjectReference)scope, threadReference, valueManager, names, evaluationContext);
    }
    return variables;
  }

  @Override
  public @NotNull ScopeType getType() {
    return type;
  }

  @Override
  public @NotNull VariablesHost<JdiValueManager> getVariablesHost() {
    return variablesHost;
  }
}
