package com.intellij.docker.agent.util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property that must be assigned exactly once before it is read.
 */
fun <T : Any> initOnce(): ReadWriteProperty<Any?, T> = object : ReadWriteProperty<Any?, T> {
  private var value: T? = null

  override fun getValue(thisRef: Any?, property: KProperty<*>): T =
    value ?: throw IllegalStateException("Property ${property.name} is not initialized")

  override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
    check(this.value == null) { "Property ${property.name} is already initialized" }
    this.value = value
  }
}

/**
 * A property that may be assigned at most once and reads as null until then.
 */
fun <T : Any> initOnceOrNull(): ReadWriteProperty<Any?, T?> = object : ReadWriteProperty<Any?, T?> {
  private var value: T? = null
  private var assigned = false

  override fun getValue(thisRef: Any?, property: KProperty<*>): T? = value

  override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
    check(!assigned) { "Property ${property.name} is already initialized" }
    assigned = true
    this.value = value
  }
}

/**
 * A property that may be assigned at most once and reads as [default] until then.
 */
fun <T : Any> initOnceOrDefault(default: T): ReadWriteProperty<Any?, T> = object : ReadWriteProperty<Any?, T> {
  private var value: T? = null

  override fun getValue(thisRef: Any?, property: KProperty<*>): T = value ?: default

  override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
    check(this.value == null) { "Property ${property.name} is already initialized" }
    this.value = value
  }
}
