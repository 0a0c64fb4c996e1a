package com.intellij.lang.javascript.completion

/**
 * The keywords the completion offers that get their own insert handler (see JSKeywordInsertHandlers).
 */
enum class JSCompletionKeyword {
  FUNCTION,
  WHILE,
  FOR,
  IF,
  SWITCH,
  WITH,
  DO,
  TRY,
  FINALLY,
  CATCH,
  RETURN,
  CONSTRUCTOR,
  CLASS,
  REQUIRE,
  INTERFACE,
  ENUM,
}
