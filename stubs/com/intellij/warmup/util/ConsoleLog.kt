// Stand-in for the host platform's ConsoleLog (warm-up): messages of a command-line run, printed to the console.
package com.intellij.warmup.util

object ConsoleLog {
  fun info(message: String) {
    println(message)
  }

  fun error(message: String, t: Throwable? = null) {
    System.err.println("ERROR: $message")
    t?.printStackTrace()
  }
}
