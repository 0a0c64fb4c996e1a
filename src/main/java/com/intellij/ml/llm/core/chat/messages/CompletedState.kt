/*
 * Marker subtype of MessageState with no members; ErrorState and ReadyState implement it.
 */
package com.intellij.ml.llm.core.chat.messages

interface CompletedState : MessageState {
}
