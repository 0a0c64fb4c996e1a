/*
 * A function-call error with a fixed session-cancelled message.
 */
package com.intellij.ml.llm.core.chat.messages.impl

class SessionCancelled : FunctionCallError("Failure: Session cancelled")
