/*
 * Where a candidate's declaration comes from, reported as categorical feature.
 */
package com.intellij.lang.javascript.completion.ml

enum class Origin {
  JS, TS, DTS, HTML
}
