/*
 * Error whose fixed text tells the model that repeating a deterministic call with the same
 * arguments is pointless.
 */
package com.intellij.ml.llm.core.chat.messages.impl

class FunctionAlreadyCalled : FunctionCallError("Failure: deterministic function was already called with this args. Results will not change. Do not do that again.")
