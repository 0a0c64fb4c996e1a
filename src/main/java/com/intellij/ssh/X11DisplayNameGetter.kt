package com.intellij.ssh

/**
 * The local X display to forward: the DISPLAY variable of the IDE's environment, empty when unset.
 */
open class X11DisplayNameGetter {
  open fun getDisplay(): String = System.getenv("DISPLAY").orEmpty()

  companion object {
    private val instance = X11DisplayNameGetter()

    @JvmStatic
    fun getInstance(): X11DisplayNameGetter = instance
  }
}
