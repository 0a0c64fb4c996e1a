package com.intellij.lang.javascript.linter.eslint;

import com.intellij.lang.javascript.linter.JSLinterExternalAnnotator;
import com.intellij.lang.javascript.linter.JSLinterInspection;
import com.intellij.openapi.options.OptionsBundle;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * ESLint inspection that points batch runs at the shared batch annotator and at the ESLint settings page.
 */
public final class EslintInspection extends JSLinterInspection {
  @Override
  protected @NotNull JSLinterExternalAnnotator<EslintState> getExternalAnnotatorForBatchInspection() {
    return EslintExternalAnnotator.INSTANCE_FOR_BATCH_INSPECTION;
  }

  @Override
  protected @NotNull List<String> getSettingsPath() {
    return List.of(OptionsBundle.message("configurable.group.language.settings.display.name"),
                   "JavaScript", "Code Quality Tools", getDisplayName());
  }
}
