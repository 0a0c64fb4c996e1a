/*
 * Wraps a failed code generation request in an unchecked exception that keeps its cause.
 */
package com.intellij.ml.llm.core.chat.interactions.inplace

class AICodeGenerationRequestError(cause: Throwable) : RuntimeException(cause)
