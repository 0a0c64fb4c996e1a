/*
 * Connects ESLint to external annotation. Settings come from EslintConfiguration, results are tied
 * to EslintInspection, and the linting itself is delegated to an ESLint runner that is not in
 * StandardJS mode.
 */
package com.intellij.lang.javascript.linter.eslint;

import com.intellij.lang.javascript.linter.JSLinterAnnotationResult;
import com.intellij.lang.javascript.linter.JSLinterConfiguration;
import com.intellij.lang.javascript.linter.JSLinterExternalAnnotator;
import com.intellij.lang.javascript.linter.JSLinterInput;
import com.intellij.lang.javascript.linter.JSLinterInspection;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lints JavaScript files with the ESLint package.
 */
public final class EslintExternalAnnotator extends JSLinterExternalAnnotator<EslintState> {
  /**
   * A shared instance with onTheFly set to false, meant for batch inspection runs. The no-argument
   * constructor creates the on-the-fly variant.
   */
  public static final EslintExternalAnnotator INSTANCE_FOR_BATCH_INSPECTION = new EslintExternalAnnotator(false);

  public EslintExternalAnnotator() {
    this(true);
  }

  public EslintExternalAnnotator(boolean onTheFly) {
    super(onTheFly);
  }

  @Override
  protected @NotNull JSLinterConfiguration<EslintState> getConfiguration(@NotNull Project project) {
    return EslintConfiguration.getInstance(project);
  }

  @Override
  protected @Nullable Class<? extends JSLinterInspection> getInspectionClass() {
    return EslintInspection.class;
  }

  @Override
  public @Nullable JSLinterAnnotationResult annotate(@NotNull JSLinterInput<EslintState> input) {
    // A fresh runner is made for each call. A null result means the file cannot be linted, for
    // instance when it is no longer valid.
    return new EslintExternalRunner(false).execute(input);
  }
}
