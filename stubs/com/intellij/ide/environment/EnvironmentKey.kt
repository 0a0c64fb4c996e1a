// Stand-in for the host's EnvironmentKey: the name of a value that a headless run may be given.
package com.intellij.ide.environment

class EnvironmentKey private constructor(val id: String) {
  override fun equals(other: Any?): Boolean = other is EnvironmentKey && other.id == id

  override fun hashCode(): Int = id.hashCode()

  override fun toString(): String = id

  companion object {
    @JvmStatic
    fun create(id: String): EnvironmentKey = EnvironmentKey(id)
  }
}
