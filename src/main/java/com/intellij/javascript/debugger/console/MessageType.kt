package com.intellij.javascript.debugger.console

/** What a console message is: output of the program, or the input and result of an evaluation typed into the console. */
enum class MessageType(val type: String) {
  LOG("log"),
  EVAL_IN("eval-in"),
  EVAL_OUT("eval-out"),
}
