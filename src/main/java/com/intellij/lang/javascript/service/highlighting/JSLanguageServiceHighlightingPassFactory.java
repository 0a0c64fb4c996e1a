/*
 * Registered as a pass factory for each project. For each file it picks the first provider that
 * takes the file as a candidate and has a service for it, or else the first candidate. It hands
 * one shared state holder to every pass it makes.
 */
package com.intellij.lang.javascript.service.highlighting;

import com.intellij.codeHighlighting.TextEditorHighlightingPass;
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactory;
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactoryRegistrar;
import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar;
import com.intellij.lang.javascript.service.JSLanguageService;
import com.intellij.lang.javascript.service.JSLanguageServiceProvider;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the language-service highlighting pass for an editor whose file some registered provider takes as a
 * highlighting candidate. The provider with a service for the file is preferred; a candidate without one still gets a
 * pass, which clears what an earlier service left.
 */
public final class JSLanguageServiceHighlightingPassFactory implements TextEditorHighlightingPassFactory,
                                                                       TextEditorHighlightingPassFactoryRegistrar {
  /**
   * One holder per factory, shared by all its passes, so a pass for a file can find the request an
   * earlier pass for that file started.
   */
  private final JSLanguageServiceHighlightingStateHolder myStateHolder = new JSLanguageServiceHighlightingStateHolder();

  @Override
  public void registerHighlightingPassFactory(@NotNull TextEditorHighlightingPassRegistrar registrar, @NotNull Project project) {
    // Neither null array names a pass to run after, and -1 asks for no fixed pass id.
    registrar.registerTextEditorHighlightingPass(this, null, null, false, -1);
  }

  @Override
  public @Nullable TextEditorHighlightingPass createHighlightingPass(@NotNull PsiFile file, @NotNull Editor editor) {
    final VirtualFile virtualFile = file.getVirtualFile();
    // PSI files with no virtual file get no pass.
    if (virtualFile == null) return null;
    JSLanguageServiceProvider candidate = null;
    JSLanguageService service = null;
    for (JSLanguageServiceProvider provider : JSLanguageServiceProvider.getProviders(file.getProject())) {
      if (!provider.isHighlightingCandidate(virtualFile)) continue;
      // The first candidate is kept, so a later candidate without a service never replaces it.
      if (candidate == null) candidate = provider;
      // service is overwritten for each candidate. With providers A (candidate, no service) and C
      // (candidate with a service), the loop breaks at C and passes C's service. If C had none
      // too, the loop ends with candidate A and a null service.
      service = provider.getService(virtualFile);
      if (service != null) {
        candidate = provider;
        break;
      }
    }
    // No provider takes the file as a candidate, so there is nothing to clear or highlight.
    if (candidate == null) return null;
    return new JSLanguageServiceHighlightingPass(file.getProject(), service, file, myStateHolder, editor.getDocument(),
                                                 candidate.getClass().getSimpleName());
  }
}
