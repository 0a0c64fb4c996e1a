/*
 * Function-call error that GetCodeAtCaretEndpoint returns when editor, document or PSI lookup
 * fails.
 */
package com.intellij.ml.llm.smartChat.endpoints

import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallError

class NoCarretError(text: String) : FunctionCallError(text)
