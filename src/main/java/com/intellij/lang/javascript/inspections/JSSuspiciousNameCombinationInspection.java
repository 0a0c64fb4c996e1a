/*
 * Supplies the settings pane for the name-combination check: an editable list of name groups and a
 * comma-separated string of excluded methods or classes. The option IDs must match the base
 * class's field names. The option controller calls the base class's update methods after each
 * value change.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.analysis.AnalysisBundle;
import com.intellij.codeInspection.options.OptPane;
import com.intellij.codeInspection.options.OptionController;
import com.intellij.lang.javascript.JavaScriptBundle;

import org.jetbrains.annotations.NotNull;

public class JSSuspiciousNameCombinationInspection extends JSSuspiciousNameCombinationInspectionBase {
  @Override
  public @NotNull OptPane getOptionsPane() {
    return OptPane.pane(
      OptPane.stringList("myNameGroups", AnalysisBundle.message("suspicious.name.combination.options.title")),
      OptPane.expandableString("myExcludedClassNames", JavaScriptBundle.message("label.exclude.methods.classes"), ","));
  }

  @Override
  public @NotNull OptionController getOptionController() {
    // Each hook runs after its string field is set, so the base class's update method runs
    // whenever the user edits the groups or exclusions.
    return super.getOptionController()
      .onValueSet("myNameGroups", value -> updateNameGroups())
      .onValueSet("myExcludedClassNames", value -> updateExcludedClasses());
  }
}
