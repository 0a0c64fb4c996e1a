// Stand-in for the host platform's InlayModelImpl: the inlay model of an editor (see InlayModel).
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.InlayModel;
import org.jetbrains.annotations.NotNull;

public class InlayModelImpl extends InlayModel {
  public InlayModelImpl(@NotNull Editor editor) {
    super(editor);
  }
}
