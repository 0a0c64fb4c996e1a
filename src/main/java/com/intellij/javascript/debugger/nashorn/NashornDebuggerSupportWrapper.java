/*
 * Wraps the Nashorn engine's DebuggerSupport class inside the debuggee JVM and calls its static
 * methods over JDI to describe and evaluate script values. The constructor looks up the support
 * class and its value-descriptor class once, then caches the three methods and the three
 * descriptor fields. Every later call reuses them on the single thread the wrapper was built for,
 * so that thread must be suspended where JDI allows method invocation. Callers turn a descriptor
 * into a field map with getValues, then read its name, index, text, object, type or length from
 * that map.
 */
package com.intellij.javascript.debugger.nashorn;

import com.intellij.debugger.engine.evaluation.EvaluationContext;
import com.intellij.javascript.debugger.nashorn.jdi.JdiValueManager;
import com.sun.jdi.ArrayReference;
import com.sun.jdi.ArrayType;
import com.sun.jdi.ClassType;
import com.sun.jdi.Field;
import com.sun.jdi.LongValue;
import com.sun.jdi.Method;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.StringReference;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.Value;
import com.sun.jdi.VirtualMachine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.debugger.values.ValueType;

/**
 * Reads script values in a Nashorn debuggee through the engine's own debugger support class: each value is described by a
 * value descriptor (name, value object and value text), and the JavaScript type is told from the value object's class.
 */
final class NashornDebuggerSupportWrapper {
  private static final String DEBUGGER_SUPPORT_CLASS = "jdk.nashorn.internal.runtime.DebuggerSupport";
  private static final String VALUE_DESC_CLASS = DEBUGGER_SUPPORT_CLASS + "$DebuggerValueDesc";

  private final ThreadReference threadReference;
  private final ClassType supportClass;
  private final Method valueInfos;
  private final Method valueInfo;
  private final Method eval;
  private final Field keyField;
  private final Field valueAsObjectField;
  private final Field valueAsStringField;
  private final List<Field> descriptionFields;

  /**
   * Throws IllegalStateException when either class is not loaded yet. methodsByName(...).get(0)
   * takes the first overload found and throws when a method is absent.
   */
  private NashornDebuggerSupportWrapper(@NotNull ThreadReference threadReference) {
    this.threadReference = threadReference;
    VirtualMachine virtualMachine = threadReference.virtualMachine();
    supportClass = (ClassType)findClass(virtualMachine, DEBUGGER_SUPPORT_CLASS);
    valueInfos = supportClass.methodsByName("valueInfos").get(0);
    valueInfo = supportClass.methodsByName("valueInfo").get(0);
    eval = supportClass.methodsByName("eval").get(0);
    ReferenceType descriptionClass = findClass(virtualMachine, VALUE_DESC_CLASS);
    keyField = descriptionClass.fieldByName("key");
    valueAsObjectField = descriptionClass.fieldByName("valueAsObject");
    valueAsStringField = descriptionClass.fieldByName("valueAsString");
    // A fixed field list lets getValues read all three fields in one request.
    descriptionFields = Arrays.asList(keyField, valueAsObjectField, valueAsStringField);
  }

  /**
   * Each call builds a new wrapper and repeats the class, method and field lookups on the thread's
   * VM.
   */
  @NotNull
  static NashornDebuggerSupportWrapper get(@NotNull ThreadReference threadReference,
                                           @NotNull JdiValueManager valueManager,
                                           @Nullable EvaluationContext evaluationContext) {
    return new NashornDebuggerSupportWrapper(threadReference);
  }

  @NotNull
  private static ReferenceType findClass(@NotNull VirtualMachine virtualMachine, @NotNull String name) {
    // classesByName reports only classes already loaded, so this fails until the engine has loaded
    // them. When several loaders hold the class, the first match is taken.
    List<ReferenceType> classes = virtualMachine.classesByName(name);
    if (classes.isEmpty()) {
      throw new IllegalStateException(name + " is not loaded in the debuggee");
    }
    return classes.get(0);
  }

  @Nullable
  private Value invoke(@NotNull Method method, Value... arguments) throws Exception {
    // INVOKE_SINGLE_THREADED resumes only this thread for the call, so other debuggee threads stay
    // suspended. Failures of the call surface as JDI exceptions, hence the throws clause.
    return supportClass.invokeMethod(threadReference, method, Arrays.asList(arguments), ObjectReference.INVOKE_SINGLE_THREADED);
  }

  /** The descriptors of the object's properties. */
  @NotNull
  ArrayReference getProperties(@NotNull ObjectReference object, @NotNull ThreadReference threadReference) throws Exception {
    // The threadReference parameter only supplies the VM for mirrorOf; the call itself runs on the
    // wrapper's own thread.
    return (ArrayReference)invoke(valueInfos, object, threadReference.virtualMachine().mirrorOf(true));
  }

  /** The descriptors of the array's elements from index {@code from} up to {@code to} (exclusive). */
  @NotNull
  ArrayReference getIndexedValues(@NotNull ObjectReference array, @NotNull ThreadReference threadReference, int from, int to) throws Exception {
    // Fetches every property and keeps those whose name parses to an index in [from, to). For
    // example, with from 2 and to 5, names "2", "3" and "4" stay, while "5" and "length" (index
    // -1) are dropped. The cost grows with the whole array, not with the slice.
    ArrayReference all = getProperties(array, threadReference);
    List<Value> elements = new ArrayList<>();
    for (Value description : all.getValues()) {
      int index = getIndex(getValues((ObjectReference)description));
      if (index >= from && index < to) {
        elements.add(description);
      }
    }
    // Creates a new array of the same array type in the debuggee, sized to the kept descriptors,
    // so callers read it just like the result of getProperties.
    ArrayReference result = ((ArrayType)all.referenceType()).newInstance(elements.size());
    result.setValues(elements);
    return result;
  }

  /** The descriptor of the expression's value, evaluated in the scope with the receiver. */
  @NotNull
  ObjectReference evaluate(@NotNull String expression, @Nullable ObjectReference scope, @Nullable ObjectReference thisObject,
                           @NotNull EvaluationContext evaluationContext) throws Exception {
    VirtualMachine virtualMachine = threadReference.virtualMachine();
    // A null scope or receiver is passed as a JDI null. The raw result is then wrapped by describe
    // under an empty name.
    Value result = invoke(eval, scope, thisObject, virtualMachine.mirrorOf(expression), virtualMachine.mirrorOf(true));
    return describe("", result);
  }

  /** The descriptor of a named value. */
  @NotNull
  ObjectReference describe(@NotNull String name, @Nullable Value value) throws Exception {
    VirtualMachine virtualMachine = threadReference.virtualMachine();
    return (ObjectReference)invoke(valueInfo, virtualMachine.mirrorOf(name), value, virtualMachine.mirrorOf(true));
  }

  @NotNull
  Map<Field, Value> getValues(@NotNull ObjectReference description) {
    // Reads the key, the value object and the value text in a single JDI request.
    return description.getValues(descriptionFields);
  }

  @NotNull
  String getName(@NotNull Map<Field, Value> descriptionData) {
    // The cast assumes the key is a string; a null key would throw NullPointerException.
    return ((StringReference)descriptionData.get(keyField)).value();
  }

  /** The element index that the descriptor's name holds, -1 for a name that is no index. */
  int getIndex(@NotNull Map<Field, Value> descriptionData) {
    try {
      // Only a whole decimal number counts as an index: "07" gives 7 and "-3" gives -3, while
      // "length" and "1.5" give -1.
      return Integer.parseInt(getName(descriptionData));
    }
    catch (NumberFormatException e) {
      return -1;
    }
  }

  @Nullable
  String getStringValue(@NotNull Map<Field, Value> descriptionData) {
    Value value = descriptionData.get(valueAsStringField);
    return value == null ? null : ((StringReference)value).value();
  }

  @SuppressWarnings("unchecked")
  <T extends Value> T getValue(@NotNull Map<Field, Value> descriptionData) {
    // The cast is unchecked here; a wrong T fails later with ClassCastException where the caller
    // uses the result.
    return (T)descriptionData.get(valueAsObjectField);
  }

  /** The ordinal of the value's {@link ValueType}, -1 for a Java object that is no script value. */
  int getType(@NotNull Map<Field, Value> descriptionData) {
    // A JDI null maps to NULL and a java.lang.String mirror maps to STRING before any walk through
    // the class hierarchy.
    Value value = descriptionData.get(valueAsObjectField);
    if (value == null) {
      return ValueType.NULL.ordinal();
    }
    if (value instanceof StringReference) {
      return ValueType.STRING.ordinal();
    }
    // Primitive values, arrays and values whose type is not a class all give -1.
    if (!(value instanceof ObjectReference) || !(value.type() instanceof ClassType)) {
      return -1;
    }
    // Walks from the value's class up through its superclasses and returns the first listed name
    // it meets. A subclass of NativeArray gives ARRAY rather than OBJECT because NativeArray is
    // met before ScriptObject, and java.lang.Integer reaches Number on its first step up.
    for (ClassType type = (ClassType)value.type(); type != null; type = type.superclass()) {
      switch (type.name()) {
        case "jdk.nashorn.internal.runtime.Undefined": return ValueType.UNDEFINED.ordinal();
        case "jdk.nashorn.internal.runtime.ConsString": return ValueType.STRING.ordinal();
        case "java.lang.Boolean": return ValueType.BOOLEAN.ordinal();
        case "java.lang.Number": return ValueType.NUMBER.ordinal();
        case "jdk.nashorn.internal.runtime.ScriptFunction": return ValueType.FUNCTION.ordinal();
        case "jdk.nashorn.internal.objects.NativeArray": return ValueType.ARRAY.ordinal();
        case "jdk.nashorn.internal.runtime.ScriptObject": return ValueType.OBJECT.ordinal();
      }
    }
    // For example, a java.util.HashMap has no listed ancestor and gives -1.
    return -1;
  }

  /** The length of the script array the descriptor holds. */
  int getLength(@NotNull Map<Field, Value> descriptionData) {
    ObjectReference array = getValue(descriptionData);
    try {
      // Calls getArray and then ArrayData.length in the debuggee by exact JVM signature; the long
      // length is cast to int.
      ObjectReference arrayData = (ObjectReference)invokeOn(array, "getArray", "()Ljdk/nashorn/internal/runtime/arrays/ArrayData;");
      return (int)((LongValue)invokeOn(arrayData, "length", "()J")).value();
    }
    catch (Exception e) {
      // Any failure in either call, including a value that is not a script array, is rethrown
      // unchecked, so callers need no throws clause.
      throw new IllegalStateException(e);
    }
  }

  @Nullable
  private Value invokeOn(@NotNull ObjectReference object, @NotNull String methodName, @NotNull String signature) throws Exception {
    // concreteMethodByName finds the method on the object's class or one of its superclasses by
    // name and signature. The cast assumes the object's type is a class.
    Method method = ((ClassType)object.referenceType()).concreteMethodByName(methodName, signature);
    return object.invokeMethod(threadReference, method, Collections.emptyList(), ObjectReference.INVOKE_SINGLE_THREADED);
  }
}
