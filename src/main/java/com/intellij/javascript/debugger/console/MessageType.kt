package com.intellij.javascript.debugger.console

/** What a console message is: output of the program, or the input and result of an evaluation typed into the console. */
enum class MessageType {
  LOG,
  EVAL_IN,
  EVAL_OUT,
}
