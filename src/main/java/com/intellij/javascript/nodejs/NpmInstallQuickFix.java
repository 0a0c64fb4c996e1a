/*
 * Offers running npm install for one package.json, both as an editor intention and as an
 * inspection quick fix. Both entry points, invoke and applyFix, funnel into doInvoke, which
 * ignores the editor and file it is given. Instead it installs for the package.json fixed at
 * construction and shows the console.
 */
package com.intellij.javascript.nodejs;

import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.codeInsight.intention.impl.BaseIntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.javascript.nodejs.npm.InstallNodeLocalDependenciesAction;
import com.intellij.javascript.nodejs.npm.NpmManager;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class NpmInstallQuickFix extends BaseIntentionAction
  implements LocalQuickFix, HighPriorityAction {

  private final VirtualFile myPackageJson;
  private final Project myProject;

  public NpmInstallQuickFix(@NotNull Project project, @NotNull VirtualFile packageJson) {
    myProject = project;
    myPackageJson = packageJson;
  }

  @Override
  @Nls
  @NotNull
  public String getName() {
    // The label embeds the install command text from the project's NpmManager, read again on every
    // call.
    return JavaScriptBundle.message("intention.name.run.npm", NpmManager.getInstance(myProject).getNpmInstallPresentableText());
  }

  @Override
  @NotNull
  @IntentionFamilyName
  public String getFamilyName() {
    return JavaScriptBundle.message("intention.family.name.run.npm.install");
  }

  @Override
  @NotNull
  public String getText() {
    // The displayed text is the same as the name.
    return getName();
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // Always available once created; whoever registers the fix decides where it appears.
    return true;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    doInvoke(project);
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    doInvoke(project);
  }

  @Override
  public boolean startInWriteAction() {
    // The fix runs outside a write action.
    return false;
  }

  private void doInvoke(@NotNull Project project) {
    // Installs for the package.json passed at construction, not for any file from the editor or
    // descriptor.
    InstallNodeLocalDependenciesAction.runAndShowConsole(project, myPackageJson);
  }
}
