package com.intellij.ml.llm.smartChat.endpoints

import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallError

/**
 * An error reported when attempting to read a file that is either too large or is a directory.
 * It extends the `FunctionCallError` and indicates that the file being read does not meet certain criteria
 * (e.g., it may be too large to process or is a directory, not a regular file).
 *
 * @param text A message providing additional information about the error.
 */
class FileIsTooLargeOrDirectoryError(text: String) : FunctionCallError(text)
