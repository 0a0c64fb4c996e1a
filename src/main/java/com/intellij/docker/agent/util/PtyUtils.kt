package com.intellij.docker.agent.util

/**
 * Tells the terminal of [process] its new size. Only a process started in a pseudo-terminal has
 * one; the processes started here are plain pipes, so for them this does nothing.
 */
fun setWinSizeIfPty(process: Process, columns: Int, rows: Int) {
  val method = process.javaClass.methods.firstOrNull { it.name == "setWinSize" && it.parameterCount == 1 } ?: return
  val sizeClass = method.parameterTypes[0]
  val size = sizeClass.getConstructor(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType).newInstance(columns, rows)
  method.invoke(process, size)
}
