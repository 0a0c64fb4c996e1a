/*
 * A function-call error with a fixed consecutive-call-limit message.
 */
package com.intellij.ml.llm.core.chat.messages.impl

class MaxConsecutiveCallsReached : FunctionCallError("Failure: You reached the number of maximum consecutive function calls")
