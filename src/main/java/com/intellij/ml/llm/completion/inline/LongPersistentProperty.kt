package com.intellij.ml.llm.completion.inline

import com.intellij.ide.util.PropertiesComponent
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A long kept in the application's persistent properties under [key]; 0 until first set.
 */
internal class LongPersistentProperty(private val key: String) : ReadWriteProperty<Any?, Long> {
  override fun getValue(thisRef: Any?, property: KProperty<*>): Long =
    PropertiesComponent.getInstance().getValue(key)?.toLongOrNull() ?: 0L

  override fun setValue(thisRef: Any?, property: KProperty<*>, value: Long) {
    PropertiesComponent.getInstance().setValue(key, value.toString())
  }
}
