/*
 * Builds the syntax highlighter for ES6 files. The factory uses dialect options detected from the
 * file, or ES6 options when detection gives none. The nested highlighter colours template-string
 * parts and arrow tokens itself, hands other tokens to JSHighlighter, and reports ES6 reserved
 * words as keywords.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSSyntaxHighlighterFactory;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.highlighting.JSHighlighter;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ObjectUtils;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ECMA6SyntaxHighlighterFactory extends JSSyntaxHighlighterFactory {
  @Override
  public @NotNull SyntaxHighlighter getSyntaxHighlighter(@Nullable Project project, @Nullable VirtualFile virtualFile) {
    // coalesce takes the first non-null value, so a null detection result (for example, with no
    // file) falls back to the ES6 option holder.
    DialectOptionHolder holder = ObjectUtils.coalesce(detectDialectFromVirtualFile(project, virtualFile), getBaseDialect());
    // false means keyword highlighting is not skipped.
    return new ECMA6SyntaxHighlighter(holder, false);
  }

  private static DialectOptionHolder getBaseDialect() {
    return ECMA6LanguageDialect.DIALECT_OPTION_HOLDER;
  }

  public static class ECMA6SyntaxHighlighter extends JSHighlighter {

    /**
     * Static map shared by all highlighter instances. It is filled once in the static block and
     * only read afterwards.
     */
    private static final Map<IElementType, TextAttributesKey> myKeysMap = new HashMap<>();
    static {
      // Template-string pieces get the ordinary string colour.
      myKeysMap.put(JSTokenTypes.STRING_TEMPLATE_PART, JS_STRING);
      // The => token is coloured as a function arrow.
      myKeysMap.put(JSTokenTypes.EQGT, FUNCTION_ARROW);
    }

    public ECMA6SyntaxHighlighter(@NotNull DialectOptionHolder optionsHolder,
                                  boolean skipKeywordHighlights) {
      super(optionsHolder, skipKeywordHighlights);
    }

    @Override
    public TextAttributesKey @NotNull [] getTokenHighlights(IElementType tokenType) {
      // Tokens in the map win over the base highlighter's colours. For example, EQGT yields
      // FUNCTION_ARROW no matter what JSHighlighter would return.
      if (myKeysMap.containsKey(tokenType)) {
        return pack(myKeysMap.get(tokenType));
      }
      return super.getTokenHighlights(tokenType);
    }

    @Override
    public @NotNull TokenSet getKeywords() {
      // Keywords come from the ES6 reserved-word set.
      return JSKeywordSets.ES6_RESERVED_WORDS;
    }
  }
}
