package com.intellij.httpClient.http.request.documentation.comments;

import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocElementType;
import com.intellij.httpClient.http.request.documentation.comments.psi.impl.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.util.Locale;

/**
 * Types of the doc comment before a request: a comment line holding a tag is one TAG_LINE token,
 * wrapped in a node of its tag's kind, all wrapped in DOC_COMMENT.
 */
public interface HttpDocCommentElementTypes {
  IElementType TAG_LINE = new HttpDocElementType("TAG_LINE");

  IElementType DOC_COMMENT = new HttpDocElementType("DOC_COMMENT");
  IElementType NAME_TAG = new HttpDocElementType("NAME_TAG");
  IElementType NO_REDIRECT_TAG = new HttpDocElementType("NO_REDIRECT_TAG");
  IElementType NO_LOG_TAG = new HttpDocElementType("NO_LOG_TAG");
  IElementType NO_COOKIE_JAR_TAG = new HttpDocElementType("NO_COOKIE_JAR_TAG");
  IElementType USE_OS_CREDENTIALS_TAG = new HttpDocElementType("USE_OS_CREDENTIALS_TAG");
  IElementType OTHER_TAG = new HttpDocElementType("OTHER_TAG");

  /** The tag keywords inside a tag line, as the doc comment lexer splits it for highlighting ("@no-redirect"). */
  IElementType NAME = new HttpDocElementType("NAME");
  IElementType NO_REDIRECT = new HttpDocElementType("NO_REDIRECT");
  IElementType NO_LOG_RESPONSE = new HttpDocElementType("NO_LOG_RESPONSE");
  IElementType NO_COOKIE_JAR = new HttpDocElementType("NO_COOKIE_JAR");
  IElementType USE_OS_CREDENTIALS = new HttpDocElementType("USE_OS_CREDENTIALS");

  /**
   * The node type of a tag line, from the tag's name ("# @no-redirect" gives NO_REDIRECT_TAG).
   */
  static @NotNull IElementType tagType(@NotNull CharSequence tagLine) {
    String text = tagLine.toString();
    int at = text.indexOf('@');
    String tag = text.substring(at + 1).trim().toLowerCase(Locale.ROOT);
    String name = tag.split("[\\s=]", 2)[0];
    return switch (name) {
      case "name" -> NAME_TAG;
      case "no-redirect" -> NO_REDIRECT_TAG;
      case "no-log" -> NO_LOG_TAG;
      case "no-cookie-jar" -> NO_COOKIE_JAR_TAG;
      case "use-os-credentials" -> USE_OS_CREDENTIALS_TAG;
      default -> OTHER_TAG;
    };
  }

  final class Factory {
    private Factory() {
    }

    public static PsiElement createElement(ASTNode node) {
      IElementType type = node.getElementType();
      if (type == DOC_COMMENT) return new HttpDocCommentImpl(node);
      if (type == NAME_TAG) return new HttpDocNameTagImpl(node);
      if (type == NO_REDIRECT_TAG) return new HttpDocNoRedirectTagImpl(node);
      if (type == NO_LOG_TAG) return new HttpDocNoLogResponseTagImpl(node);
      if (type == NO_COOKIE_JAR_TAG) return new HttpDocNoCookieJarTagImpl(node);
      if (type == USE_OS_CREDENTIALS_TAG) return new HttpDocUseOsCredentialsTagImpl(node);
      if (type == OTHER_TAG) return new HttpDocTagImpl(node);
      throw new AssertionError("Unknown element type: " + type);
    }
  }
}
