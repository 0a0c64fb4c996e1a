/*
 * Function-call error telling the caller a search result id is unknown or expired, so the search
 * should be repeated.
 */
package com.intellij.ml.llm.smartChat.endpoints.search

import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallError

class NotFoundError :
  FunctionCallError("This search result cannot be found. It is either expired, either did not exist. Check the id or repeat the search")
