/*
 * Function-call error type that passes its text straight to FunctionCallError.
 */
package com.intellij.ml.llm.smartChat.endpoints

import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallError

class NoOpenedFileError(text: String) : FunctionCallError(text)
