package com.intellij.lang.javascript.generation;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature;

import icons.JavaScriptPsiIcons;

import org.jetbrains.annotations.NotNull;

/**
 * A TypeScript index signature ({@code [key: string]: T}) in the Generate actions' chooser, shown
 * by its text.
 */
public class TypeScriptIndexerNode extends JSChooserElementNode {
  public TypeScriptIndexerNode(@NotNull TypeScriptIndexSignature signature) {
    super(signature, signature.getText(), JavaScriptPsiIcons.Members.TypeScript_index_signature);
  }
}
