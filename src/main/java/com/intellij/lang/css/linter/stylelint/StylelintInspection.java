/*
 * Hooks Stylelint into the inspection framework: batch runs go through the shared batch annotator
 * instance. The settings path leads to the configuration in three steps: the language settings
 * group, the style sheets page, then this inspection's display name.
 */
package com.intellij.lang.css.linter.stylelint;

import com.intellij.lang.javascript.linter.JSLinterExternalAnnotator;
import com.intellij.lang.javascript.linter.JSLinterInspection;
import com.intellij.openapi.options.OptionsBundle;
import com.intellij.psi.css.CssBundle;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class StylelintInspection extends JSLinterInspection {
  @Override
  protected @NotNull JSLinterExternalAnnotator<StylelintState> getExternalAnnotatorForBatchInspection() {
    return StylelintExternalAnnotator.INSTANCE_FOR_BATCH_INSPECTION;
  }

  @Override
  protected @NotNull List<String> getSettingsPath() {
    return List.of(OptionsBundle.message("configurable.group.language.settings.display.name"),
                   CssBundle.message("css.stylesheets.configurable.title"),
                   getDisplayName());
  }
}
