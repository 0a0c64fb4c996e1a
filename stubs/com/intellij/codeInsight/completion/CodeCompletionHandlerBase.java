// Stand-in for the host platform's CodeCompletionHandlerBase: completion at the editor's caret through the registered contributors of the
// file's language; there is no lookup window, so a single variant is inserted at the caret (no typed prefix is replaced) and several are left.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import host.ExtensionDecl;
import host.Registry;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class CodeCompletionHandlerBase {
  /** The contributors' providers run as for basic completion, whatever the type. */
  public static @NotNull CodeCompletionHandlerBase createHandler(@NotNull CompletionType completionType) {
    return new CodeCompletionHandlerBase();
  }

  public void invokeCompletion(@NotNull Project project, @NotNull Editor editor) {
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    if (file == null) return;
    int offset = editor.getCaretModel().getOffset();
    CompletionParameters parameters = new CompletionParameters(file.findElementAt(Math.max(0, offset - 1)), file, offset, editor);
    List<LookupElement> variants = new ArrayList<>();
    for (ExtensionDecl decl : Registry.INSTANCE.extensionDecls("com.intellij.completion.contributor")) {
      String language = decl.getAttributes().get("language");
      if (language != null && !language.equals("any") && !language.equals(file.getLanguage().getID())) continue;
      Object contributor = Registry.INSTANCE.extensionInstance(decl);
      if (contributor instanceof CompletionContributor) {
        ((CompletionContributor)contributor).fillCompletionVariants(parameters, new CompletionResultSet("", variants::add));
      }
    }
    if (variants.size() == 1) editor.getDocument().insertString(offset, variants.get(0).getLookupString());
  }
}
