/*
 * Reasons for a failure that the parser in GrazieErrorUtil reads from a Bad Request response body.
 */
package com.intellij.ml.llm.core.grazieAPI

enum class GrazieErrorEnum {
  ContentLengthExceeded,
  OutOfQuota,

  Unknown
}
