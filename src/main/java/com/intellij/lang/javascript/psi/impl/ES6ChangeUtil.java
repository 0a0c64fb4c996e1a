/*
 * Adds a named property to an existing destructuring object. It parses a small template
 * declaration in the same language and copies the template's property node in after the object's
 * last item. A comma and a space go in first unless that item is already the opening brace or a
 * comma.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.TokenType;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Edits of ES6 constructs.
 */
public final class ES6ChangeUtil {
  private ES6ChangeUtil() {
  }

  /** Adds a property of the name at the end of the destructuring object: {@code {a}} becomes {@code {a, name}}. */
  public static void addDestructuringProperty(@NotNull JSDestructuringObject object, @NotNull String name) {
    // Parsing a whole declaration in the object's own language produces a property node of the
    // right element type.
    PsiFile file = PsiFileFactory.getInstance(object.getProject())
      .createFileFromText("dummy.js", object.getContainingFile().getLanguage(), "const {" + name + "} = x;");
    // Throws NullPointerException if the template text yields no destructuring object.
    JSDestructuringObject template = Objects.requireNonNull(PsiTreeUtil.findChildOfType(file, JSDestructuringObject.class));
    // The first child after the template's opening brace that is not whitespace or a comment is
    // the property itself.
    PsiElement property = Objects.requireNonNull(PsiTreeUtil.skipWhitespacesAndCommentsForward(template.getFirstChild()));

    ASTNode node = object.getNode();
    ASTNode close = node.findChildByType(JSTokenTypes.RBRACE);
    // Takes the last real item before the closing brace. When there is no closing brace, the
    // object's last child is used instead.
    PsiElement previous = close != null ? PsiTreeUtil.skipWhitespacesAndCommentsBackward(close.getPsi()) : node.getLastChildNode().getPsi();
    // Inserting right after that item keeps any whitespace or comments before the brace after the
    // new property.
    ASTNode anchor = previous != null ? previous.getNode().getTreeNext() : close;
    // For {a}, previous is a, so ", " is added. For {} previous is the brace, and for {a,} it is
    // the comma, so nothing is added.
    if (previous != null && previous.getNode().getElementType() != JSTokenTypes.LBRACE && previous.getNode().getElementType() != JSTokenTypes.COMMA) {
      node.addLeaf(JSTokenTypes.COMMA, ",", anchor);
      node.addLeaf(TokenType.WHITE_SPACE, " ", anchor);
    }
    // A copy is inserted, so the template file's tree is left untouched.
    node.addChild(property.getNode().copyElement(), anchor);
  }
}
