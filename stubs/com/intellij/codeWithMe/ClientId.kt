// Stand-in for the host platform's ClientId: the session a piece of work runs for; here only the local user.
package com.intellij.codeWithMe

class ClientId(val value: String) {
  override fun toString(): String = value

  companion object {
    private val LOCAL = ClientId("Host")

    @get:JvmName("currentOrNullId")
    @JvmStatic
    val currentOrNull: ClientId?
      get() = LOCAL

    @JvmStatic
    fun getCurrentOrNull(): ClientId? = LOCAL
  }
}
