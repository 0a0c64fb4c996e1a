package com.intellij.ml.llm.smartChat.endpoints

import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallError

/**
 * Reported when the arguments the model sent are no JSON, or lack or mistype a parameter.
 */
class MalformedArgumentsError :
  FunctionCallError("Failure: the arguments are malformed or miss a required parameter. Check them against the function's parameters")
