// Stand-in for the host workspace model's EntityType: the companion of an entity interface, which makes its builders.
package com.intellij.platform.workspace.storage

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy

abstract class EntityType<T : WorkspaceEntity, B : WorkspaceEntity.Builder<T>> {
  /**
   * A builder of the Builder interface named by the companion's type arguments: its properties are kept in a map
   * (getX/isX read, setX writes); it serves as the entity too.
   */
  @Suppress("UNCHECKED_CAST")
  fun builder(): B {
    val builderType = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1]
    val builderClass = (builderType as? ParameterizedType)?.rawType as? Class<*> ?: builderType as Class<*>
    val values = LinkedHashMap<String, Any?>()
    return Proxy.newProxyInstance(builderClass.classLoader, arrayOf(builderClass)) { proxy, method, args ->
      val name = method.name
      when {
        name == "equals" && args?.size == 1 -> proxy === args[0]
        name == "hashCode" && args == null -> System.identityHashCode(proxy)
        name == "toString" && args == null -> "${builderClass.enclosingClass?.simpleName ?: builderClass.simpleName}$values"
        name.startsWith("set") && args?.size == 1 -> { values[name.removePrefix("set").replaceFirstChar { it.lowercase() }] = args[0]; null }
        name.startsWith("get") && args == null -> values[name.removePrefix("get").replaceFirstChar { it.lowercase() }]
        name.startsWith("is") && args == null -> values[name.removePrefix("is").replaceFirstChar { it.lowercase() }]
        else -> throw UnsupportedOperationException(name)
      }
    } as B
  }
}
