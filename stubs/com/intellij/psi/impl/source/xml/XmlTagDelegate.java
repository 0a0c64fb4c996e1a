// Stand-in for the host platform's XmlTagDelegate: the part of an XML tag's behaviour that tag kinds replace (which
// children are its sub-tags, where a new body child goes).
package com.intellij.psi.impl.source.xml;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class XmlTagDelegate {
  protected final @NotNull XmlTag myTag;

  protected XmlTagDelegate(@NotNull XmlTag tag) {
    myTag = tag;
  }

  protected XmlTag @NotNull [] calcSubTags(boolean offsetNeeded) {
    List<XmlTag> result = new ArrayList<>();
    for (PsiElement child : myTag.getChildren()) {
      if (child instanceof XmlTag) result.add((XmlTag)child);
    }
    return result.toArray(XmlTag.EMPTY);
  }

  protected @NotNull InsertTransaction createBodyInsertTransaction(@NotNull TreeElement child) {
    return new GenericInsertTransaction(this, child, null, false);
  }

  protected abstract static class InsertTransaction {
    protected final @NotNull XmlTagDelegate myDelegate;

    protected InsertTransaction(@NotNull XmlTagDelegate delegate) {
      myDelegate = delegate;
    }

    public abstract @NotNull TreeElement execute();
  }

  /** Inserts one node into the tag, before or after the anchor; without an anchor, at the start or the end. */
  protected static class GenericInsertTransaction extends InsertTransaction {
    private final @NotNull TreeElement myChild;
    private final @Nullable ASTNode myAnchor;
    private final boolean myBefore;

    public GenericInsertTransaction(@NotNull XmlTagDelegate delegate, @NotNull TreeElement child, @Nullable ASTNode anchor, boolean before) {
      super(delegate);
      myChild = child;
      myAnchor = anchor;
      myBefore = before;
    }

    @Override
    public @NotNull TreeElement execute() {
      CompositeElement tag = (CompositeElement)myDelegate.myTag.getNode();
      ASTNode anchorBefore = myAnchor == null ? (myBefore ? tag.getFirstChildNode() : null) : myBefore ? myAnchor : myAnchor.getTreeNext();
      tag.addChild(myChild, anchorBefore);
      return myChild;
    }
  }
}
