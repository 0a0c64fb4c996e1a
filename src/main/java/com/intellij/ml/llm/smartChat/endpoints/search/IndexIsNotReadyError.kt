/*
 * Function-call error reported when find usages cannot run because the index is not ready.
 */
package com.intellij.ml.llm.smartChat.endpoints.search

import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallError

class IndexIsNotReadyError :
  FunctionCallError("Index is not ready. Find usages is unavailable")
