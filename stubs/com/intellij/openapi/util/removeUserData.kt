// Stand-in for the host platform's removeUserData: takes the value under a key off a user-data holder and answers it.
package com.intellij.openapi.util

fun <T> UserDataHolder.removeUserData(key: Key<T>): T? {
  val value = getUserData(key)
  putUserData(key, null)
  return value
}
