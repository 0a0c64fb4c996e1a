/*
 * Shared list deserializer whose array elements use DefaultTscElementDeserializer.
 */
package com.intellij.lang.typescript.tsc.gen

val defaultTscArrayFactory = TscArrayDeserializer(DefaultTscElementDeserializer)
