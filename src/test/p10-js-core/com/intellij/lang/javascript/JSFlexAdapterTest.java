/*
 * Wraps a test DialectOptionHolder in JSFlexAdapter, scans short strings, and compares each
 * token's type and offsets with an expected list. The lists show that runs of string, template,
 * XML and heredoc parts each become one token, while other tokens keep their own boundaries.
 */
package com.intellij.lang.javascript;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;

import java.io.Reader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The dialect's scanner, found through its option holder, runs under JSFlexAdapter, which merges string,
 * template, heredoc and XML parts.
 */
class JSFlexAdapterTest {
  /**
   * Holder named "TEST" whose findLexerClass returns CharTokenLexer's (Reader, boolean, boolean)
   * constructor; if that constructor is missing, the lookup fails with a RuntimeException.
   */
  private static final DialectOptionHolder TEST_DIALECT = new DialectOptionHolder("TEST") {
    @Override
    protected @NotNull Constructor<?> findLexerClass() {
      try {
        return CharTokenLexer.class.getConstructor(Reader.class, boolean.class, boolean.class);
      }
      catch (NoSuchMethodException e) {
        throw new RuntimeException(e);
      }
    }
  };

  /**
   * Scans the whole text from offset 0 in state 0 and records "type[start,end]" for each token
   * until getTokenType returns null.
   */
  private static List<String> tokens(String text) {
    JSFlexAdapter lexer = new JSFlexAdapter(TEST_DIALECT);
    lexer.start(text, 0, text.length(), 0);
    List<String> result = new ArrayList<>();
    IElementType type;
    while ((type = lexer.getTokenType()) != null) {
      result.add(type + "[" + lexer.getTokenStart() + "," + lexer.getTokenEnd() + "]");
      lexer.advance();
    }
    return result;
  }

  @Test
  void stringPartRunsAreMergedIntoLiterals() {
    // In "sss s" the first three characters become one literal [0,3], and the lone part after the
    // space becomes its own literal [4,5].
    assertEquals(List.of("JS:STRING_LITERAL[0,3]", "WHITE_SPACE[3,4]", "JS:STRING_LITERAL[4,5]"),
                 tokens("sss s"));
  }

  @Test
  void templateXmlAndHeredocRunsBecomeOneTokenOfTheirType() {
    // A run ends where the kind changes: template [0,3], identifier [3,4], XML data [4,6], heredoc
    // [6,8].
    assertEquals(List.of("JS:STRING_TEMPLATE_PART[0,3]", "JS:IDENTIFIER[3,4]", "XML_DATA_CHARACTERS[4,6]", "JS:HEREDOC_BODY[6,8]"),
                 tokens("tttixxhh"));
  }

  @Test
  void otherTokensPassUnchanged() {
    // Adjacent identifiers stay two tokens, so merging is limited to the part kinds above.
    assertEquals(List.of("JS:IDENTIFIER[0,1]", "JS:IDENTIFIER[1,2]", "JS:LPAR[2,3]"), tokens("ii("));
  }
}
