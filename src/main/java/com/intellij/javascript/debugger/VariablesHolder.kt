package com.intellij.javascript.debugger

import com.intellij.codeInsight.lookup.LookupElement
import org.jetbrains.concurrency.AsyncValueLoader
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType
import java.util.concurrent.ConcurrentHashMap

/**
 * Variables known to the debugger console (the locals of the current frame, or the globals), kept for its completion: each name
 * with the JavaScript type of its value, and a lookup element per name.
 */
abstract class VariablesHolder {
  val nameToPsiTypeName: MutableMap<String, String> = ConcurrentHashMap()

  val lookupElements: ArrayList<LookupElement> = ArrayList()

  protected abstract val variablesLoader: AsyncValueLoader<Boolean>

  /** Forgets what was loaded and loads the variables again. */
  fun update() {
    variablesLoader.reset()
    variablesLoader.get()
  }
}

/**
 * The JavaScript type name of a VM value as completion knows it: the class name of objects, else the type of primitive values;
 * null for undefined, null and values without a type name.
 */
fun backendTypeNameToPsiTypeName(value: Value?): String? {
  if (value == null) {
    return null
  }
  return when (value.type) {
    ValueType.OBJECT, ValueType.NODE -> (value as? ObjectValue)?.className ?: "Object"
    ValueType.ARRAY -> "Array"
    ValueType.FUNCTION -> "Function"
    ValueType.STRING -> "String"
    ValueType.NUMBER -> "Number"
    ValueType.BOOLEAN -> "Boolean"
    ValueType.SYMBOL -> "Symbol"
    ValueType.BIGINT -> "BigInt"
    ValueType.UNDEFINED, ValueType.NULL -> null
  }
}
