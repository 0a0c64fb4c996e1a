// Stand-in for the host platform's BaseState: a settings state whose properties are declared by delegation; each change is counted.
package com.intellij.openapi.components

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class BaseState {
  @Transient
  var modificationCount: Long = 0
    private set

  fun incrementModificationCount() {
    modificationCount++
  }

  private class StoredProperty<T>(private var value: T) : ReadWriteProperty<BaseState, T> {
    override fun getValue(thisRef: BaseState, property: KProperty<*>): T = value

    override fun setValue(thisRef: BaseState, property: KProperty<*>, value: T) {
      if (this.value != value) {
        this.value = value
        thisRef.incrementModificationCount()
      }
    }
  }

  protected fun property(defaultValue: Boolean): ReadWriteProperty<BaseState, Boolean> = StoredProperty(defaultValue)

  protected fun property(defaultValue: Int): ReadWriteProperty<BaseState, Int> = StoredProperty(defaultValue)

  protected fun property(defaultValue: Long): ReadWriteProperty<BaseState, Long> = StoredProperty(defaultValue)

  protected fun property(defaultValue: Float): ReadWriteProperty<BaseState, Float> = StoredProperty(defaultValue)

  /** [isDefault] tells the host's serializer which values to leave out; nothing here serializes a state by it. */
  protected fun <T> property(defaultValue: T, @Suppress("UNUSED_PARAMETER") isDefault: (T) -> Boolean): ReadWriteProperty<BaseState, T> =
    StoredProperty(defaultValue)

  protected fun string(defaultValue: String? = null): ReadWriteProperty<BaseState, String?> = StoredProperty(defaultValue)

  protected fun <T : Enum<*>> enum(defaultValue: T): ReadWriteProperty<BaseState, T> = StoredProperty(defaultValue)

  protected fun <T> list(): ReadWriteProperty<BaseState, MutableList<T>> = StoredProperty(ArrayList())

  protected fun <K, V> map(): ReadWriteProperty<BaseState, MutableMap<K, V>> = StoredProperty(LinkedHashMap())
}
