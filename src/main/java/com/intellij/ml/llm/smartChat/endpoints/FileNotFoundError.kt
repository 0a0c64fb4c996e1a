package com.intellij.ml.llm.smartChat.endpoints

import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallError

/**
 * An error reported when attempting to read a file that does not exist.
 * It extends the `FunctionCallError` and indicates that the file being read was not found.
 *
 * @param text A message providing additional information about the error.
 */
class FileNotFoundError(text: String) : FunctionCallError(text)
