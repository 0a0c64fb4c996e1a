// Stand-in for the host platform's ConsoleViewUtil: the console's colour scheme and printing text token by token through a highlighter's lexer.
package com.intellij.execution.impl;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.impl.DelegateColorScheme;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.BiConsumer;

public final class ConsoleViewUtil {
  private ConsoleViewUtil() {
  }

  /** A scheme for a console over the given one; its font size may be set apart. */
  public static @NotNull DelegateColorScheme updateConsoleColorScheme(@NotNull EditorColorsScheme scheme) {
    return new DelegateColorScheme(scheme);
  }

  /** Prints the text one token at a time as user input; [doOnNewLine] runs after each line break. */
  public static void printWithHighlighting(@NotNull BiConsumer<String, ConsoleViewContentType> printer, @NotNull String text,
                                           @NotNull SyntaxHighlighter highlighter, @Nullable Runnable doOnNewLine) {
    Lexer lexer = highlighter.getHighlightingLexer();
    lexer.start(text, 0, text.length(), 0);
    while (lexer.getTokenType() != null) {
      String token = text.substring(lexer.getTokenStart(), lexer.getTokenEnd());
      printer.accept(token, ConsoleViewContentType.USER_INPUT);
      if (doOnNewLine != null && token.contains("\n")) doOnNewLine.run();
      lexer.advance();
    }
  }
}
