// Stand-in for the JSP plug-in's JspWithOtherWorldIntegrationService: the Java side of JSP. There is no Java plug-in
// here, so its Java lexer is a plain one: runs of white space, of identifier characters, and single other characters.
package com.intellij.lang.jsp;

import com.intellij.lang.Language;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerBase;
import com.intellij.openapi.project.Project;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.jsp.JspManager;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.containers.BidirectionalMap;
import com.intellij.xml.XmlNSDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

public class JspWithOtherWorldIntegrationService {
  public static final IElementType JAVA_WORD = new IElementType("JAVA_WORD", Language.ANY);
  public static final IElementType JAVA_SYMBOL = new IElementType("JAVA_SYMBOL", Language.ANY);
  private static final JspWithOtherWorldIntegrationService ourInstance = new JspWithOtherWorldIntegrationService();

  public static @NotNull JspWithOtherWorldIntegrationService getInstance() {
    return ourInstance;
  }

  public @NotNull Lexer createJavaLexer() {
    return new LexerBase() {
      private CharSequence myBuffer = "";
      private int myEnd;
      private int myStart;
      private int myTokenEnd;

      @Override
      public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
        myBuffer = buffer;
        myEnd = endOffset;
        myTokenEnd = startOffset;
        advance();
      }

      @Override
      public int getState() {
        return 0;
      }

      @Override
      public @Nullable IElementType getTokenType() {
        if (myStart >= myEnd) return null;
        char c = myBuffer.charAt(myStart);
        return Character.isWhitespace(c) ? TokenType.WHITE_SPACE : Character.isJavaIdentifierPart(c) ? JAVA_WORD : JAVA_SYMBOL;
      }

      @Override
      public int getTokenStart() {
        return myStart;
      }

      @Override
      public int getTokenEnd() {
        return myTokenEnd;
      }

      // Each character that is neither white space nor part of an identifier makes a token of its
      // own, unlike the Java plug-in's lexer: "x += 1.5" gives JAVA_WORD x, WHITE_SPACE,
      // JAVA_SYMBOL + and =, WHITE_SPACE, then JAVA_WORD 1, JAVA_SYMBOL . and JAVA_WORD 5, where
      // the Java lexer gives one += operator and one number literal.
      @Override
      public void advance() {
        myStart = myTokenEnd;
        if (myStart >= myEnd) return;
        char first = myBuffer.charAt(myStart);
        int i = myStart + 1;
        if (Character.isWhitespace(first)) {
          while (i < myEnd && Character.isWhitespace(myBuffer.charAt(i))) i++;
        }
        else if (Character.isJavaIdentifierPart(first)) {
          while (i < myEnd && Character.isJavaIdentifierPart(myBuffer.charAt(i))) i++;
        }
        myTokenEnd = i;
      }

      @Override
      public @NotNull CharSequence getBufferSequence() {
        return myBuffer;
      }

      @Override
      public int getBufferEnd() {
        return myEnd;
      }
    };
  }

  /**
   * Puts the namespaces that the tag declares (xmlns:prefix="uri", xmlns="uri" under the empty prefix) into the prefix
   * map. Tag library descriptors are the JSP plug-in's and are not read here, so no namespace gets a descriptor.
   */
  public void fillInNamespaces(@NotNull XmlTag tag, @NotNull BidirectionalMap<String, String> namespacePrefixMap,
                               @NotNull Map<String, CachedValue<XmlNSDescriptor>> namespaceMap) {
    for (XmlAttribute attribute : tag.getAttributes()) {
      String name = attribute.getName();
      String value = attribute.getValue();
      if (value == null) continue;
      if (name.equals("xmlns")) namespacePrefixMap.put("", value);
      else if (name.startsWith("xmlns:")) namespacePrefixMap.put(name.substring("xmlns:".length()), value);
    }
  }

  public @NotNull JspManager getJspManagerInstance(@NotNull Project project) {
    return JspManager.getInstance(project);
  }
}
