/*
 * Plugs Stylelint into the shared JavaScript linter annotator. The project's
 * StylelintConfiguration supplies the state, acceptPsiFile filters files by that state's pattern,
 * and annotate hands the input to a new StylelintExternalRunner.
 */
package com.intellij.lang.css.linter.stylelint;

import com.intellij.lang.javascript.linter.GlobPatternUtil;
import com.intellij.lang.javascript.linter.JSLinterAnnotationResult;
import com.intellij.lang.javascript.linter.JSLinterConfiguration;
import com.intellij.lang.javascript.linter.JSLinterExternalAnnotator;
import com.intellij.lang.javascript.linter.JSLinterInput;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lints the files that match Stylelint's files pattern with the Stylelint package.
 */
public final class StylelintExternalAnnotator extends JSLinterExternalAnnotator<StylelintState> {
  /**
   * A shared instance that runs as a batch inspection rather than on the fly.
   */
  public static final StylelintExternalAnnotator INSTANCE_FOR_BATCH_INSPECTION = new StylelintExternalAnnotator(false);

  /**
   * The no-argument form runs on the fly.
   */
  public StylelintExternalAnnotator() {
    this(true);
  }

  public StylelintExternalAnnotator(boolean onTheFly) {
    super(onTheFly);
  }

  @Override
  protected @NotNull JSLinterConfiguration<StylelintState> getConfiguration(@NotNull Project project) {
    return StylelintConfiguration.getInstance(project);
  }

  @Override
  protected boolean acceptPsiFile(@NotNull PsiFile file, @NotNull StylelintState state) {
    return GlobPatternUtil.isFileMatchingGlobPattern(file.getProject(), state.getFilesPattern(), file.getVirtualFile());
  }

  @Override
  public @Nullable JSLinterAnnotationResult annotate(@NotNull JSLinterInput<StylelintState> input) {
    // A new runner is made for each call and is told whether this annotator runs on the fly.
    return new StylelintExternalRunner(isOnTheFly(), false).execute(input);
  }
}
