package com.intellij.httpClient.http.request.run.v2

import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import kotlin.reflect.KProperty

/**
 * A property kept in a user data holder under a key.
 */
internal class KeyDelegate<T>(private val holder: UserDataHolder, private val key: Key<T>) {
  operator fun getValue(thisRef: Any?, property: KProperty<*>): T? = holder.getUserData(key)

  operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
    holder.putUserData(key, value)
  }
}
