// Stand-in for the host platform's MacroParser: reads a live-template expression: "text" (a constant), name(args...) (a call
// of the registered macro of that name) or NAME (another variable of the template).
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.Macro;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parses recursively from one shared position: a quote starts a constant where a backslash keeps
 * the next character, a name then "(" becomes a macro call with comma-separated arguments, and a
 * bare name becomes a variable.
 */
public final class MacroParser {
  private static final ExtensionPointName<Macro> MACROS = new ExtensionPointName<>("com.intellij.liveTemplateMacro");
  private final String myText;
  private int myPosition;

  private MacroParser(@NotNull String text) {
    myText = text;
  }

  /** The expression of the text; null for a blank text. */
  public static @Nullable Expression parse(@Nullable String text) {
    if (text == null || text.isBlank()) return null;
    return new MacroParser(text).expression();
  }

  private Expression expression() {
    skipSpaces();
    if (myText.charAt(myPosition) == '"') {
      StringBuilder value = new StringBuilder();
      for (myPosition++; myPosition < myText.length() && myText.charAt(myPosition) != '"'; myPosition++) {
        if (myText.charAt(myPosition) == '\\') myPosition++;
        value.append(myText.charAt(myPosition));
      }
      myPosition++;
      return new ConstantNode(value.toString());
    }
    int start = myPosition;
    while (myPosition < myText.length() && Character.isJavaIdentifierPart(myText.charAt(myPosition))) myPosition++;
    String name = myText.substring(start, myPosition);
    skipSpaces();
    if (myPosition >= myText.length() || myText.charAt(myPosition) != '(') return new VariableNode(name, null);
    // A call to a name with no registered macro throws here instead of yielding an expression.
    Macro macro = MACROS.getExtensionList().stream().filter(it -> it.getName().equals(name)).findFirst()
      .orElseThrow(() -> new IllegalArgumentException("no live-template macro " + name));
    MacroCallNode call = new MacroCallNode(macro);
    myPosition++;
    skipSpaces();
    while (myPosition < myText.length() && myText.charAt(myPosition) != ')') {
      call.addParameter(expression());
      skipSpaces();
      if (myPosition < myText.length() && myText.charAt(myPosition) == ',') myPosition++;
    }
    myPosition++;
    return call;
  }

  private void skipSpaces() {
    while (myPosition < myText.length() && Character.isWhitespace(myText.charAt(myPosition))) myPosition++;
  }
}
