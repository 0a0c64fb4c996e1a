/*
 * Holds the Swing controls of the ES6 imports code style page and builds them into a bordered
 * DialogPanel. The lateinit fields start unassigned; they are filled by row callbacks, such as the
 * ES6CodeStyleImportsUIPanelClosure1x classes, which receive this instance while the `panel`
 * initializer runs the builder. Reading a control before its row is built throws
 * UninitializedPropertyAccessException.
 */
package com.intellij.lang.javascript.formatter

import com.intellij.lang.javascript.formatter.JSCodeStyleSettings.PathMappingOption
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings.UseExplicitExtension
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings.UseImportType
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.fields.ExpandableTextField
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI

internal class ES6CodeStyleImportsUI(
  absolutePathCheckboxTitle: @NlsContexts.Checkbox String,
  pathsLabel: @NlsContexts.Label String,
  pathsHelpText: @NlsContexts.TooltipText String,
  explicitExtensionText: (UseExplicitExtension) -> String,
  extensionsHelpText: @NlsContexts.TooltipText String,
  hasImportType: Boolean,
) {
  /**
   * Each control here is assigned exactly once, during panel construction, by the matching row
   * callback.
   */
  lateinit var myUseNodeModulesResolutionImports: JBCheckBox
  lateinit var myPathMappingBox: ComboBox<PathMappingOption>
  lateinit var myBlacklistImports: ExpandableTextField
  lateinit var myUseAbsolutePathJBCheckBox: JBCheckBox
  lateinit var myUseImportType: ComboBox<UseImportType>

  lateinit var mySortModuleName: JBCheckBox
  lateinit var mySortMembers: JBCheckBox
  lateinit var myMergeImports: JBCheckBox

  lateinit var myUseExplicitJSExtension: ComboBox<UseExplicitExtension>

  @JvmField
  val panel: DialogPanel = panel(ES6CodeStyleImportsUIPanelClosure(
    hasImportType,
    this,
    pathsLabel,
    absolutePathCheckboxTitle,
    explicitExtensionText,
    extensionsHelpText,
    pathsHelpText
  )).apply {
    // Adds ten scaled pixels of empty space around the whole page.
    border = JBUI.Borders.empty(10)
  }
}
