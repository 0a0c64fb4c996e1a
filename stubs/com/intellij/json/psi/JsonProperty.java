// Stand-in for the JSON plug-in's JsonProperty: one `"name": value` member of a JSON object.
package com.intellij.json.psi;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;

public interface JsonProperty extends PsiNamedElement {
  /** The member name: the name element's text without its quotes. */
  default @NotNull String getName() {
    return StringUtil.unquoteString(getNameElement().getText());
  }

  /** Opens the property's file at the property. */
  default void navigate(boolean requestFocus) {
    com.intellij.openapi.vfs.VirtualFile file = getContainingFile().getVirtualFile();
    if (file != null) new com.intellij.openapi.fileEditor.OpenFileDescriptor(getProject(), file, getTextOffset()).navigate(requestFocus);
  }

  /** Renaming is an edit, which the stand-in tree does not support. */
  @Override
  default PsiElement setName(@NotNull String name) {
    throw new com.intellij.util.IncorrectOperationException("JSON properties are not renamed here");
  }

  @NotNull JsonValue getNameElement();

  JsonValue getValue();
}
