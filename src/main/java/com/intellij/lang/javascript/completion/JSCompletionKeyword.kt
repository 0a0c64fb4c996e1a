package com.intellij.lang.javascript.completion

/**
 * The keywords the completion offers (see JSKeywordsCompletionProvider); those that get their own insert handler are named in
 * JSKeywordInsertHandlers, the others are inserted as plain text.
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
  VAR,
  LET,
  CONST,
  NEW,
  THIS,
  TYPEOF,
  VOID,
  DELETE,
  TRUE,
  FALSE,
  NULL,
  BREAK,
  CONTINUE,
  THROW,
}
