// Stand-in for the host platform's ComponentManagerEx: a component manager that can hand out services from coroutines.
package com.intellij.openapi.components

interface ComponentManagerEx : ComponentManager {
  suspend fun <T : Any> getServiceAsync(keyClass: Class<T>): T = getService(keyClass)
}
