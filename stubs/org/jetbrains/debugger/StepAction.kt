// Stand-in for the script debugger's StepAction: how a paused VM continues.
package org.jetbrains.debugger

enum class StepAction {
  CONTINUE, IN, OVER, OUT
}
