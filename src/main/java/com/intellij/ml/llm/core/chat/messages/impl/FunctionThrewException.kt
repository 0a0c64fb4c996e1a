/*
 * A function-call error with a fixed unknown-failure message.
 */
package com.intellij.ml.llm.core.chat.messages.impl

class FunctionThrewException : FunctionCallError("Failure: function call finished with unknown error")
