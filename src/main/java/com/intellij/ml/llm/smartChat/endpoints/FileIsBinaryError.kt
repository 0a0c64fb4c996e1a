package com.intellij.ml.llm.smartChat.endpoints

import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallError

/**
 * An error reported when attempting to read a binary file.
 * It extends the `FunctionCallError` and indicates that the file being read is a binary file,
 * which is not suitable for text-based processing.
 *
 * @param text A message providing additional information about the error.
 */
class FileIsBinaryError(text: String) : FunctionCallError(text)
