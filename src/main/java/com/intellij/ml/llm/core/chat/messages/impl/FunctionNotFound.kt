/*
 * A function-call error whose message text the caller supplies.
 */
package com.intellij.ml.llm.core.chat.messages.impl

class FunctionNotFound(text: String) : FunctionCallError(text)
