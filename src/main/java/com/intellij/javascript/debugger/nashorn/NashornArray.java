/*
 * Represents a JavaScript array from a Nashorn script debugged over JDI, with its length fixed at
 * construction. Element variables load lazily through a shared PromiseManager:
 * loadIndexedVariables schedules a command on the debugger manager thread, reads every element
 * descriptor through the Nashorn debugger support wrapper, and turns each into a variable named by
 * its index. The loaded list is reused until the value manager's cache stamp changes.
 */
package com.intellij.javascript.debugger.nashorn;

import com.intellij.debugger.engine.SuspendContextImpl;
import com.intellij.debugger.engine.events.DebuggerContextCommandImpl;
import com.intellij.javascript.debugger.nashorn.jdi.JdiValueManager;
import com.sun.jdi.ArrayReference;
import com.sun.jdi.Field;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.Value;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.PromiseManager;
import org.jetbrains.debugger.Variable;
import org.jetbrains.debugger.VariableImpl;
import org.jetbrains.debugger.values.ArrayValue;
import org.jetbrains.debugger.values.IndexedVariablesConsumer;
import org.jetbrains.debugger.values.ValueType;

final class NashornArray extends NashornObject implements ArrayValue {
  private static final PromiseManager<NashornArray, List<Variable>> INDEXED_VARIABLES_LOADER =
    new PromiseManager<NashornArray, List<Variable>>(NashornArray.class) {
      @Override
      public boolean isUpToDate(@NotNull NashornArray host, @NotNull List<Variable> data) {
        // A cached list stays valid only while the value manager's stamp equals the one saved
        // after the last successful load; any change forces a new load.
        return host.getChildrenManager().valueManager.getCacheStamp() == host.indexedVariableCacheStamp;
      }

      @Override
      @NotNull
      public Promise<List<Variable>> load(@NotNull NashornArray host) {
        return host.loadIndexedVariables();
      }
    };

  private volatile Promise<List<? extends Variable>> indexedVariables;
  /**
   * Stays -1 until a load succeeds, and is written from the manager thread.
   */
  private volatile int indexedVariableCacheStamp = -1;
  private final int length;

  NashornArray(int length, @NotNull ObjectReference objectReference, @Nullable String valueString, @NotNull ThreadReference threadReference,
               @NotNull JdiValueManager valueManager) {
    super(ValueType.ARRAY, objectReference, valueString, threadReference, valueManager);

    this.length = length;
  }

  @Override
  public int getLength() {
    return length;
  }

  @NotNull
  @Override
  public Promise<?> getIndexedProperties(int from, int to, int bucketThreshold, @NotNull IndexedVariablesConsumer consumer,
                                            @Nullable ValueType type) {
    // The full loaded element list goes to the consumer in one call, unless the consumer has
    // become obsolete by the time loading completes.
    return INDEXED_VARIABLES_LOADER.get(this).onSuccess(variables -> {
      if (!consumer.isObsolete()) {
        consumer.consumeVariables(variables);
      }
    });
  }

  @NotNull
  private AsyncPromise<List<Variable>> loadIndexedVariables() {
    final AsyncPromise<List<Variable>> promise = new AsyncPromise<List<Variable>>();
    final JdiValueManager valueManager = getChildrenManager().valueManager;
    // JDI work runs on the debugger manager thread; the promise is returned at once and completed
    // there.
    valueManager.getManagerThread()
      .schedule(new DebuggerContextCommandImpl(valueManager.getDebugProcess().getDebuggerContext()) {
        @Override
        public void threadAction(@NotNull SuspendContextImpl suspendContext) {
          try {
            final NashornDebuggerSupportWrapper debuggerSupport =
              NashornDebuggerSupportWrapper.get(threadReference, valueManager, getDebuggerContext().createEvaluationContext());
            ArrayReference values = debuggerSupport.getIndexedValues(objectReference, threadReference, 0, length);
            // The result is sized from the array actually returned, not from the stored length.
            int length = values.length();
            if (length == 0) {
              // The stamp is recorded before the result is set, so the cached list is already
              // current when waiters see it.
              indexedVariableCacheStamp = valueManager.getCacheStamp();
              promise.setResult(Collections.<Variable>emptyList());
            }
            else {
              Variable[] result = new Variable[length];
              List<Value> valueDescriptors = values.getValues();
              for (int i = 0, n = valueDescriptors.size(); i < n; i++) {
                final ObjectReference valueDescriptor = (ObjectReference)valueDescriptors.get(i);
                Map<Field, Value> fullData = debuggerSupport.getValues(valueDescriptor);
                org.jetbrains.debugger.values.Value value =
                  NashornObject.createValue(threadReference, valueManager, debuggerSupport, fullData);
                // Each variable is named by the index read from the element's data, not by its
                // loop position.
                result[i] = new VariableImpl(Integer.toString(debuggerSupport.getIndex(fullData)), value, null);
              }

              indexedVariableCacheStamp = valueManager.getCacheStamp();
              promise.setResult(Arrays.asList(result));
            }
          }
          catch (Exception e) {
            // Any failure rejects the promise, so the success callback never reaches the consumer
            // and no stamp is recorded.
            promise.setError(e);
          }
        }
      });
    return promise;
  }
}
