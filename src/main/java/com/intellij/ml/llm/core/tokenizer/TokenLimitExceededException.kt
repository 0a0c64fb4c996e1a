/*
 * Thrown by TokenQuota when a chat exceeds its model's hard token limit.
 */
package com.intellij.ml.llm.core.tokenizer

class TokenLimitExceededException(message: String) : Exception(message) {

}
