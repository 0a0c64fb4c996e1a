// Stand-in for the JSON plug-in's JsonParser: builds objects, arrays, properties and literals from the JSON tokens.
package com.intellij.json;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import static com.intellij.json.JsonElementTypes.*;

public class JsonParser implements PsiParser {
  @Override
  public @NotNull ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    PsiBuilder.Marker file = builder.mark();
    while (!builder.eof()) {
      if (!parseValue(builder)) {
        builder.error("JSON value expected");
        builder.advanceLexer();
      }
    }
    file.done(root);
    return builder.getTreeBuilt();
  }

  private static boolean parseValue(PsiBuilder builder) {
    // Only double-quoted strings are string values in this stub; the plug-in's grammar also takes
    // single-quoted strings and bare identifiers, which are errors here.
    IElementType type = builder.getTokenType();
    if (type == L_CURLY) {
      parseContainer(builder, R_CURLY, OBJECT, true);
    }
    else if (type == L_BRACKET) {
      parseContainer(builder, R_BRACKET, ARRAY, false);
    }
    else if (type == DOUBLE_QUOTED_STRING) {
      literal(builder, STRING_LITERAL);
    }
    else if (type == NUMBER) {
      literal(builder, NUMBER_LITERAL);
    }
    else if (type == TRUE || type == FALSE) {
      literal(builder, BOOLEAN_LITERAL);
    }
    else if (type == NULL) {
      literal(builder, NULL_LITERAL);
    }
    else {
      return false;
    }
    return true;
  }

  private static void literal(PsiBuilder builder, IElementType type) {
    PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();
    marker.done(type);
  }

  private static void parseContainer(PsiBuilder builder, IElementType close, IElementType type, boolean properties) {
    PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();
    while (!builder.eof() && builder.getTokenType() != close) {
      if (builder.getTokenType() == COMMA) {
        builder.advanceLexer();
      }
      else if (!(properties ? parseProperty(builder) : parseValue(builder))) {
        builder.error(properties ? "Property expected" : "Value expected");
        builder.advanceLexer();
      }
    }
    if (builder.getTokenType() == close) builder.advanceLexer();
    else builder.error("'" + close + "' expected");
    marker.done(type);
  }

  private static boolean parseProperty(PsiBuilder builder) {
    // Names must be double-quoted here; the plug-in also takes single-quoted and unquoted names.
    if (builder.getTokenType() != DOUBLE_QUOTED_STRING) return false;
    PsiBuilder.Marker marker = builder.mark();
    literal(builder, STRING_LITERAL);
    if (builder.getTokenType() == COLON) {
      builder.advanceLexer();
      if (!parseValue(builder)) builder.error("Value expected");
    }
    else {
      builder.error("':' expected");
    }
    marker.done(PROPERTY);
    return true;
  }
}
