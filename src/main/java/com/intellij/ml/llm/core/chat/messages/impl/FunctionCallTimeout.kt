/*
 * Error text used when an endpoint call runs past its timeout.
 */
package com.intellij.ml.llm.core.chat.messages.impl

class FunctionCallTimeout : FunctionCallError("Failure: Function call took suspiciously long time")
