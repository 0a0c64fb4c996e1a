/*
 * Lists the names of the flags set in a bit mask, read by reflection from a Kotlin object's Int
 * getters and sorted by value.
 */
package com.intellij.lang.typescript.tsc

import kotlin.reflect.KClass

/**
 * Returns an human-friendly list of flags that are set in flag object
 */
fun getFlagNames(flags: Int, flagValueKClass: KClass<*>): List<String> {
  val flagValueClass = flagValueKClass.java
  // Requires a Kotlin object, because its static INSTANCE field is the receiver for the getters.
  val companionObjectInstance = flagValueClass.getDeclaredField("INSTANCE").get(flagValueClass)
  return flagValueClass.declaredMethods.asSequence()
    .filter { it.returnType == Int::class.javaPrimitiveType }
    .filter { it.name.startsWith("get") }
    .filter { it.parameterCount == 0 }
    .map { Pair(it.invoke(companionObjectInstance) as Int, it.name.substring(3)) }
    .filter { it.first and flags != 0 }
    .sortedBy { it.first }
    .map { (value, name) ->
      val valueString = if (value.countTrailingZeroBits().let { shift -> (value shr shift) == 1 }) {
        "1 shl ${value.countTrailingZeroBits()}"
      }
      else value
      "$name($valueString)"
    }
    .toList()
}
