/*
 * Builds the imports section of a code style settings panel and acts as a function applied to a UI
 * DSL Panel. invoke adds its rows in a fixed order and stores each created component in a field of
 * the shared ES6CodeStyleImportsUI object, so those fields are set only after invoke has run.
 * Labelled rows use the parent grid layout, which lines up their labels and fields with each
 * other.
 */
package com.intellij.lang.javascript.formatter

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.RowLayout

/**
 * explicitExtensionText maps each UseExplicitExtension option to the text shown for it.
 */
internal class ES6CodeStyleImportsUIPanelClosure(
  private val hasImportType: Boolean,
  private val ui: ES6CodeStyleImportsUI,
  private val pathsLabel: String,
  private val absolutePathCheckboxTitle: String,
  private val explicitExtensionText: (JSCodeStyleSettings.UseExplicitExtension) -> String,
  private val extensionsHelpText: String,
  private val pathsHelpText: String
) : (Panel) -> Unit {

  override fun invoke(panel: Panel) {
    panel.row(null, ES6CodeStyleImportsUIPanelClosure1x1(ui))
    panel.row(null, ES6CodeStyleImportsUIPanelClosure1x2(ui, absolutePathCheckboxTitle))

    panel.row(null, ES6CodeStyleImportsUIPanelClosure1x3(ui))

    panel.row(JavaScriptBundle.message("js.import.options.use.explicit.js.extension"),
              ES6CodeStyleImportsUIPanelClosure1x4(ui, explicitExtensionText, extensionsHelpText))
      .layout(RowLayout.PARENT_GRID)

    if (hasImportType) {
      panel.row(JavaScriptBundle.message("js.import.options.use.import-type"),
                ES6CodeStyleImportsUIPanelClosure1x5(ui))
        .layout(RowLayout.PARENT_GRID)
    }
    else {
      // Not shown in the panel, but still holds a value for the settings
      ui.myUseImportType = ComboBox(JSCodeStyleSettings.UseImportType.values())
      // Index 0 selects the first UseImportType constant, so code reading this hidden box gets a
      // default instead of no selection.
      ui.myUseImportType.selectedIndex = 0
    }

    panel.row(pathsLabel) {
      // The model lists every PathMappingOption constant.
      ui.myPathMappingBox = comboBox(
        EnumComboBoxModel(JSCodeStyleSettings.PathMappingOption::class.java),
        SimpleListCellRenderer.create("") { ES6CodeStyleImportsUIPanelClosure1x6x1(it) })
        .gap(RightGap.SMALL)
        .align(AlignX.FILL)
        .component
      contextHelp(pathsHelpText)
    }.layout(RowLayout.PARENT_GRID)

    panel.row(JavaScriptBundle.message("es6.import.options.blacklist.title")) {
      // Text and list convert through commas: "a,b" splits into ["a", "b"], and joining that list
      // gives "a,b" again.
      ui.myBlacklistImports = expandableTextField(
        { StringUtil.split(it, ",") },
        { StringUtil.join(it, ",") })
        .gap(RightGap.SMALL)
        .align(AlignX.FILL)
        .component

      contextHelp(JavaScriptBundle.message("es6.import.options.not.import.help"))
    }.layout(RowLayout.PARENT_GRID)

    // Each checkbox gets its own unlabelled row, so they stack vertically.
    panel.row(null) {
      ui.mySortMembers = checkBox(JavaScriptBundle.message("js.import.options.sort.members")).component
    }

    panel.row(null) {
      ui.mySortModuleName = checkBox(JavaScriptBundle.message("js.import.options.sort.module.name")).component
    }
  }
}
