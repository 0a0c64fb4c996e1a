// Stand-in for the host platform's FindInProjectUtil: find in project, a walk over the files of the project's content roots matched by the find model.
package com.intellij.find.impl;

import com.intellij.find.FindModel;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.usageView.UsageInfo;
import com.intellij.usages.FindUsagesProcessPresentation;
import com.intellij.usages.UsageViewPresentation;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FindInProjectUtil {
  private FindInProjectUtil() {
  }

  public static @NotNull FindUsagesProcessPresentation setupProcessPresentation(@NotNull UsageViewPresentation presentation) {
    return new FindUsagesProcessPresentation(presentation);
  }

  /** Hands each match in the project's files to the consumer until it returns false; a pattern that does not compile finds nothing. */
  public static void findUsages(@NotNull FindModel findModel,
                                @NotNull Project project,
                                @NotNull ProgressIndicator indicator,
                                @NotNull FindUsagesProcessPresentation processPresentation,
                                @NotNull Set<? extends VirtualFile> filesToStart,
                                @NotNull Processor<? super UsageInfo> consumer) {
    // This stub ignores filesToStart and the presentation and walks all the content roots, whereas
    // the platform's search also keeps to the directory, module, scope and file mask the find
    // model chooses.
    FindModel model = new FindModel();
    model.copyFrom(findModel);
    if (!model.isRegularExpressions()) model.setStringToFind(Pattern.quote(findModel.getStringToFind()));
    Pattern pattern = model.compileRegExp();
    if (pattern == null) return;
    PsiManager psiManager = PsiManager.getInstance(project);
    for (VirtualFile root : ProjectRootManager.getInstance(project).getContentRoots()) {
      if (!visit(root, pattern, psiManager, indicator, consumer)) return;
    }
  }

  private static boolean visit(VirtualFile file, Pattern pattern, PsiManager psiManager, ProgressIndicator indicator, Processor<? super UsageInfo> consumer) {
    indicator.checkCanceled();
    if (file.isDirectory()) {
      for (VirtualFile child : file.getChildren()) {
        if (!visit(child, pattern, psiManager, indicator, consumer)) return false;
      }
      return true;
    }
    if (file.getFileType().isBinary()) return true;
    PsiFile psiFile = psiManager.findFile(file);
    if (psiFile == null) return true;
    Matcher matcher = pattern.matcher(psiFile.getText());
    while (matcher.find()) {
      if (matcher.end() == matcher.start()) continue;
      if (!consumer.process(new UsageInfo(psiFile, new TextRange(matcher.start(), matcher.end()), false))) return false;
    }
    return true;
  }
}
