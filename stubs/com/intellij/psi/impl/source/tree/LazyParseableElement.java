// Stand-in for the host platform's LazyParseableElement: a tree node that holds its text and builds its children by
// parsing that text (with its ILazyParseableElementTypeBase) the first time they are asked for.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementTypeBase;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LazyParseableElement extends CompositeElement {
  private @Nullable CharSequence myText;

  public LazyParseableElement(@NotNull IElementType type, @Nullable CharSequence text) {
    super(type);
    myText = text;
  }

  public boolean isParsed() {
    return myText == null;
  }

  /**
   * Unlike the platform, which parses under a lock and checks that the parsed children's text
   * matches the stored text, this stub parses without any lock or check.
   */
  private void ensureParsed() {
    CharSequence text = myText;
    if (text == null) return;
    IElementType type = getElementType();
    ASTNode first = type instanceof ILazyParseableElementTypeBase ? ((ILazyParseableElementTypeBase)type).parseContents(this) : null;
    myText = null;
    for (ASTNode child = first; child != null; ) {
      ASTNode next = child.getTreeNext();
      rawAddChildren((TreeElement)child);
      child = next;
    }
  }

  @Override
  public TreeElement getFirstChildNode() {
    ensureParsed();
    return super.getFirstChildNode();
  }

  @Override
  public TreeElement getLastChildNode() {
    ensureParsed();
    return super.getLastChildNode();
  }

  @Override
  public @NotNull CharSequence getChars() {
    CharSequence text = myText;
    return text != null ? text : super.getChars();
  }

  @Override
  public @NotNull String getText() {
    return getChars().toString();
  }

  @Override
  public int getTextLength() {
    CharSequence text = myText;
    return text != null ? text.length() : super.getTextLength();
  }

  @Override
  public ASTNode @NotNull [] getChildren(@Nullable TokenSet filter) {
    ensureParsed();
    return super.getChildren(filter);
  }

  @Override
  public @Nullable ASTNode findLeafElementAt(int offset) {
    ensureParsed();
    return super.findLeafElementAt(offset);
  }
}
