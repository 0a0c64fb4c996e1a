// Stand-in for the host platform's XmlChildRole: finders of the parts of an XML tag's tree.
package com.intellij.psi.xml;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class XmlChildRole {
  /** Finds the name of a tag's start tag: its first name token (a tag-name token in HTML and JSX). */
  public static final RoleFinder START_TAG_NAME_FINDER =
    parent -> parent.findChildByType(com.intellij.psi.tree.TokenSet.create(XmlTokenType.XML_NAME, XmlTokenType.XML_TAG_NAME));

  /** Finds the end of a tag's start tag: its first {@code >}. */
  public static final RoleFinder START_TAG_END_FINDER = parent -> parent.findChildByType(XmlTokenType.XML_TAG_END);

  /** Finds the {@code />} that closes an empty tag. */
  public static final RoleFinder EMPTY_TAG_END_FINDER = parent -> parent.findChildByType(XmlTokenType.XML_EMPTY_ELEMENT_END);

  private XmlChildRole() {
  }

  public interface RoleFinder {
    @Nullable ASTNode findChild(@NotNull ASTNode parent);
  }
}
