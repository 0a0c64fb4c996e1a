// Stand-in for the script debugger's ExceptionCatchMode: which exceptions pause the VM.
package org.jetbrains.debugger

enum class ExceptionCatchMode {
  NONE, UNCAUGHT, ALL
}
