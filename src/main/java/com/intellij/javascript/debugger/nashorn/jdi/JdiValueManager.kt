package com.intellij.javascript.debugger.nashorn.jdi

import com.intellij.debugger.engine.DebugProcessImpl
import com.intellij.debugger.engine.DebuggerManagerThreadImpl
import com.sun.jdi.BooleanValue
import com.sun.jdi.CharValue
import com.sun.jdi.ObjectReference
import com.sun.jdi.PrimitiveValue
import com.sun.jdi.StringReference
import org.jetbrains.debugger.ValueManager
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType
import java.util.concurrent.ConcurrentHashMap

/**
 * The values of one pause of a JVM debuggee: one value object per object reference, read through JDI on the debugger manager
 * thread.
 */
class JdiValueManager(val debugProcess: DebugProcessImpl) : ValueManager() {
  private val cache = ConcurrentHashMap<ObjectReference, Value>()

  val managerThread: DebuggerManagerThreadImpl
    get() = debugProcess.managerThread

  fun getCachedValue(reference: ObjectReference): Value? = cache[reference]

  /** The value already cached for the reference, or the given one, cached now. */
  fun getOrCacheValue(reference: ObjectReference, value: Value): Value = cache.putIfAbsent(reference, value) ?: value

  override fun clearCaches() {
    cache.clear()
    super.clearCaches()
  }

  /** A plain Java value as the debugger shows it: strings, numbers and booleans by their text, other objects as their reference. */
  fun createValue(value: com.sun.jdi.Value?): Value {
    return when (value) {
      null -> org.jetbrains.debugger.values.PrimitiveValue.NULL
      is BooleanValue -> org.jetbrains.debugger.values.PrimitiveValue.bool(value.value().toString())
      is CharValue -> org.jetbrains.debugger.values.PrimitiveValue(ValueType.STRING, value.value().toString())
      is PrimitiveValue -> org.jetbrains.debugger.values.PrimitiveValue(ValueType.NUMBER, value.toString())
      is StringReference -> org.jetbrains.debugger.values.PrimitiveValue(ValueType.STRING, value.value())
      else -> org.jetbrains.debugger.values.PrimitiveValue(ValueType.OBJECT, value.toString())
    }
  }
}
