package com.intellij.ml.llm.core.chat.messages.impl

/**
 * Why a function call of the model failed; [text] is what the model is told instead of a result.
 */
abstract class FunctionCallError(val text: String)
