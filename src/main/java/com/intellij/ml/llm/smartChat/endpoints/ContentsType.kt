/*
 * Marks whether returned contents are whole, truncated, summarized, or both.
 */
package com.intellij.ml.llm.smartChat.endpoints

enum class ContentsType {
  FULL,
  TRUNCATED,
  SUMMARIZED,
  TRUNCATED_AND_SUMMARIZED;
}
