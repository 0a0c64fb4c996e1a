/*
 * Quick fix that inserts the modifiers static readonly into a class member's attribute list
 * through JSInsertModifierFix. It holds the member it was created for and is offered only while
 * that member is still valid.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * Makes a class member {@code static readonly} (a constant of the class).
 */
public class AddStaticAndReadonlyModifierFix implements IntentionAction {
  private final JSAttributeListOwner myElement;

  public AddStaticAndReadonlyModifierFix(@NotNull JSAttributeListOwner element) {
    myElement = element;
  }

  @Override
  public @NotNull String getText() {
    return JavaScriptBundle.message("javascript.fix.add.static.readonly");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // The member is captured when the problem is found, so an edit that removes it from the tree
    // makes the fix unavailable.
    return myElement.isValid();
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) {
    JSInsertModifierFix.insertModifiers(myElement, "static readonly");
  }
}
