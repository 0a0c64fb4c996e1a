/*
 * Each specific method lets a subclass override only the tags it handles; the others still end in
 * visitJSDocTag, which by itself does nothing, so an unhandled tag is dropped. Nothing in this
 * class chooses which method a tag is given to.
 */
package com.intellij.lang.javascript.psi.jsdoc;

import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * Visitor of the tags of a JSDoc comment. Each known tag has its own visit method; by default they all
 * hand on to visitJSDocTag.
 */
public class JSDocCommentVisitor extends PsiElementVisitor {
  /**
   * The common sink: overriding it catches every tag whose specific method is left alone.
   */
  public void visitJSDocTag(@NotNull JSDocTag tag) {
  }

  public void visitBrowserTag(@NotNull JSDocTag tag) {
    // An override of a specific method that doesn't call super keeps that tag from reaching
    // visitJSDocTag.
    visitJSDocTag(tag);
  }

  public void visitCallbackTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  public void visitClassDescTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  public void visitClassTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  public void visitCopyTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  public void visitOptionalTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  public void visitRemarksTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  public void visitTemplateTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  public void visitThrowsTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  public void visitTodoTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  public void visitTutorialTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  public void visitTypeTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  public void visitTypedefTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  public void visitVariationTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  public void visitVersionTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  public void visitYieldsTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }
}
