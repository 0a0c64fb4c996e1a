/*
 * Parses TypeScript type arguments written after a JSX tag name, as in <List<string>>, into a TSX
 * type-argument list node. parseSpecialTagEntity is the hook: on an LT right after a tag name it
 * opens the list and hands the body to parseTagGenericArgumentsBody. That method cuts the tokens
 * into one collapsed chunk per argument and stops before the closing angle bracket. A GT that
 * follows such a chunk is consumed later by the second branch of the hook.
 * lookbehindSkipWhitespaces supplies the previous significant raw token for both tests.
 */
package com.intellij.lang.javascript.ecmascript6.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.ecmascript6.JSXXmlTokensParser;
import com.intellij.lang.javascript.parsing.JavaScriptParser;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptXmlTokensParser extends JSXXmlTokensParser {
  public TypeScriptXmlTokensParser(@NotNull JavaScriptParser<?, ?, ?, ?> parser) {
    super(parser);
  }

  @Nullable
  private IElementType lookbehindSkipWhitespaces() {
    int offset = -1;
    IElementType type;
    while ((type = builder.rawLookup(offset)) != null && JSTokenTypes.COMMENTS_AND_WHITESPACES.contains(type)) {
      offset--;
    }
    return type;
  }

  @Override
  protected boolean parseSpecialTagEntity(IElementType firstTokenType) {
    if (firstTokenType == JSTokenTypes.LT && lookbehindSkipWhitespaces() == JSTokenTypes.XML_TAG_NAME) {
      final PsiBuilder.Marker typeArgumentList = builder.mark();
      builder.advanceLexer();
      parseTagGenericArgumentsBody();
      // The body loop stops either on a GT, which it leaves unconsumed, or on a tag-end token or
      // end of input.
      final IElementType afterNameAndGenericArgumentsType = builder.getTokenType();
      // When the closing bracket came through as a tag end, it is retyped as GT but not consumed,
      // so the list ends before it.
      if (afterNameAndGenericArgumentsType == JSTokenTypes.XML_TAG_END) {
        builder.remapCurrentToken(JSTokenTypes.GT);
      }
      else if (afterNameAndGenericArgumentsType == JSTokenTypes.GT) {
        builder.advanceLexer();
      }
      typeArgumentList.done(TypeScriptElementTypes.TSX_TAG_TYPE_ARGUMENTS_LIST);
      return true;
    }
    else if (firstTokenType == JSTokenTypes.GT
             && lookbehindSkipWhitespaces() == JSStubElementTypes.XML_JS_GENERIC_ARG_SCRIPT) {
      builder.advanceLexer();
      return true;
    }
    return false;
  }

  private void parseTagGenericArgumentsBody() {
    PsiBuilder.Marker genericArgument = builder.mark();
    IElementType tokenType = builder.getTokenType();
    // Starts at 1 because the caller already consumed the opening LT. Example: for Map<A,B>, C>
    // the inner LT raises it to 2, so the comma between A and B does not split; the first GT drops
    // it to 1, the next comma splits, and the last GT reaches 0, leaving the chunks "Map<A,B>" and
    // "C".
    int ltGtBalance = 1;
    int braceBalance = 0;
    int parenBalance = 0;
    int bracketBalance = 0;
    while (tokenType != null && tokenType != JSTokenTypes.XML_TAG_END) {
      if (tokenType == JSTokenTypes.LBRACE) {
        braceBalance++;
      }
      else if (tokenType == JSTokenTypes.RBRACE) {
        braceBalance--;
      }
      else if (tokenType == JSTokenTypes.XML_LBRACE) {
        braceBalance++;
      }
      else if (tokenType == JSTokenTypes.XML_RBRACE) {
        braceBalance--;
      }
      else if (tokenType == JSTokenTypes.LBRACKET) {
        bracketBalance++;
      }
      else if (tokenType == JSTokenTypes.RBRACKET) {
        bracketBalance--;
      }
      else if (tokenType == JSTokenTypes.LPAR) {
        parenBalance++;
      }
      else if (tokenType == JSTokenTypes.RPAR) {
        parenBalance--;
      }
      else if (tokenType == JSTokenTypes.LT) {
        ltGtBalance++;
      }
      else if (tokenType == JSTokenTypes.GT) {
        if (--ltGtBalance == 0) {
          genericArgument.collapse(JSStubElementTypes.XML_JS_GENERIC_ARG_SCRIPT);
          return;
        }
      }
      else if (tokenType == JSTokenTypes.COMMA && ltGtBalance == 1 && braceBalance == 0 && parenBalance == 0 && bracketBalance == 0) {
        genericArgument.collapse(JSStubElementTypes.XML_JS_GENERIC_ARG_SCRIPT);
        builder.advanceLexer();
        tokenType = builder.getTokenType();
        genericArgument = builder.mark();
        continue;
      }
      builder.advanceLexer();
      tokenType = builder.getTokenType();
    }
    // Reached on a tag end or end of input; closes whatever argument is still open.
    genericArgument.collapse(JSStubElementTypes.XML_JS_GENERIC_ARG_SCRIPT);
  }
}
