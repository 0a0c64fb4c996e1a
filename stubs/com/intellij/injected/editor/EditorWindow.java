// Stand-in for the host platform's EditorWindow: an editor over an injected language fragment, with the injected file it shows.
package com.intellij.injected.editor;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface EditorWindow extends Editor {
  @NotNull PsiFile getInjectedFile();
}
