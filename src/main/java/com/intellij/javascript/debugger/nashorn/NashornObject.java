/*
 * Represents a JavaScript object from a Nashorn script in the debugger's value tree, backed by a
 * JDI object reference in the suspended VM. Its children load lazily: the children host schedules
 * a command on the debugger manager thread, which calls loadVariables to ask the Nashorn debugger
 * support wrapper for the object's properties. Each property then becomes a named variable through
 * createValue. createValue maps the property's type index either to a primitive or to a
 * NashornObject, NashornArray or NashornFunction, reusing any value the manager already caches for
 * that reference.
 */
package com.intellij.javascript.debugger.nashorn;

import com.intellij.debugger.engine.SuspendContextImpl;
import com.intellij.debugger.engine.events.DebuggerContextCommandImpl;
import com.intellij.debugger.engine.evaluation.EvaluationContext;
import com.intellij.javascript.debugger.nashorn.jdi.JdiValueManager;
import com.sun.jdi.ArrayReference;
import com.sun.jdi.Field;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.Value;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.Variable;
import org.jetbrains.debugger.VariableImpl;
import org.jetbrains.debugger.VariablesHost;
import org.jetbrains.debugger.values.ObjectValueBase;
import org.jetbrains.debugger.values.PrimitiveValue;
import org.jetbrains.debugger.values.ValueType;

class NashornObject extends ObjectValueBase<JdiValueManager> {
  protected final ObjectReference objectReference;

  /**
   * May be null; getValueString returns it as given.
   */
  private final String valueString;
  protected final ThreadReference threadReference;
  private final VariablesHost<JdiValueManager> childrenManager;

  @Override
  protected @NotNull VariablesHost<JdiValueManager> getChildrenManager() {
    return childrenManager;
  }

  NashornObject(@NotNull ValueType type,
                @NotNull ObjectReference objectReference,
                @Nullable String valueString,
                @NotNull ThreadReference threadReference,
                @NotNull JdiValueManager valueManager) {
    super(type);

    this.objectReference = objectReference;
    this.threadReference = threadReference;
    this.valueString = valueString;
    // load does not block its caller: it returns an unfinished promise and completes it from a
    // command run on the debugger manager thread.
    this.childrenManager = new VariablesHost<JdiValueManager>(valueManager) {
      @Override
      protected @NotNull Promise<List<Variable>> load() {
        final AsyncPromise<List<Variable>> promise = new AsyncPromise<List<Variable>>();
        valueManager.getManagerThread().schedule(new DebuggerContextCommandImpl(valueManager.getDebugProcess()
                                                                                  .getDebuggerContext()) {
          @Override
          public void threadAction(@NotNull SuspendContextImpl suspendContext) {
            updateCacheStamp();

            try {
              // Passing null for existingVariables means no property is skipped; the fresh list is
              // filled and returned by loadVariables.
              promise.setResult(loadVariables(new ArrayList<>(), objectReference, threadReference, valueManager, null,
                                              getDebuggerContext().createEvaluationContext()));
            }
            catch (Exception e) {
              // Any failure, including one from the remote JDI calls or an unknown type in
              // createValue, rejects the promise instead of leaving it pending.
              promise.setError(e);
            }
          }
        });

        return promise;
      }
    };
  }

  @Override
  public @Nullable String getClassName() {
    // Script objects report no class name.
    return null;
  }

  @Override
  public @Nullable String getValueString() {
    return valueString;
  }

  /**
   * Appends one variable per property to the given list and returns that same list. A property
   * whose name is in existingVariables is skipped: with existingVariables {"x"} and properties x
   * and y, only y is added.
   */
  static List<Variable> loadVariables(@NotNull List<Variable> variables,
                                      @NotNull ObjectReference parent,
                                      @NotNull ThreadReference threadReference,
                                      @NotNull JdiValueManager valueManager,
                                      @Nullable Set<String> existingVariables,
                                      @NotNull EvaluationContext evaluationContext) throws Exception {
    NashornDebuggerSupportWrapper debuggerSupport = NashornDebuggerSupportWrapper.get(threadReference, valueManager, evaluationContext);
    ArrayReference properties = debuggerSupport.getProperties(parent, threadReference);
    // An object with no properties leaves the list unchanged.
    if (properties.length() == 0) {
      return variables;
    }

    for (Value valueDescription : properties.getValues()) {
      // Each element is a property description object; its fields are read once into a map that
      // getName, getType and the value getters then read from.
      Map<Field, Value> descriptionData = debuggerSupport.getValues((ObjectReference)valueDescription);
      String name = debuggerSupport.getName(descriptionData);
      if (existingVariables != null && existingVariables.contains(name)) {
        continue;
      }

      org.jetbrains.debugger.values.Value value = createValue(threadReference, valueManager, debuggerSupport, descriptionData);
      variables.add(new VariableImpl(name, value, null));
    }
    return variables;
  }

  static org.jetbrains.debugger.values.Value createValue(@NotNull ThreadReference threadReference,
                                                         @NotNull JdiValueManager valueManager,
                                                         @NotNull NashornDebuggerSupportWrapper debuggerSupport,
                                                         @NotNull Map<Field, Value> descriptionData) {
    int typeIndex = debuggerSupport.getType(descriptionData);
    // A type index of -1 bypasses the switch, and the raw value goes to the value manager's own
    // conversion.
    if (typeIndex == -1) {
      return valueManager.createValue(debuggerSupport.getValue(descriptionData));
    }

    ValueType type = ValueType.Companion.fromIndex(typeIndex);
    org.jetbrains.debugger.values.Value value;
    switch (type) {
      case BOOLEAN:
      case NUMBER:
      case STRING:
        // Booleans, numbers and strings are kept as the string form read from the description,
        // tagged with their type.
        value = new PrimitiveValue(type, debuggerSupport.getStringValue(descriptionData));
        break;

      case NULL:
        value = PrimitiveValue.NULL;
        break;

      case UNDEFINED:
        value = PrimitiveValue.UNDEFINED;
        break;

      case OBJECT:
      case FUNCTION:
      case ARRAY:
        ObjectReference objectReference = debuggerSupport.getValue(descriptionData);
        // A reference already seen reuses its cached value, so expanding the same object twice
        // does not build a second wrapper.
        org.jetbrains.debugger.values.Value objectValue = valueManager.getCachedValue(objectReference);
        if (objectValue == null) {
          if (type == ValueType.OBJECT) {
            objectValue = new NashornObject(type, objectReference, null, threadReference, valueManager);
          }
          else if (type == ValueType.ARRAY) {
            objectValue =
              new NashornArray(debuggerSupport.getLength(descriptionData), objectReference, null, threadReference, valueManager);
          }
          else {
            // Only FUNCTION reaches here, and its string value becomes the function's display
            // text.
            objectValue = new NashornFunction(objectReference, debuggerSupport.getStringValue(descriptionData), threadReference, valueManager);
          }
          // The value the manager returns for the reference is used, which need not be the object
          // just built.
          objectValue = valueManager.getOrCacheValue(objectReference, objectValue);
        }
        value = objectValue;
        break;

      default:
        // Any other type stops the load, and the exception names the type.
        throw new IllegalArgumentException(type.name());
    }
    return value;
  }
}
