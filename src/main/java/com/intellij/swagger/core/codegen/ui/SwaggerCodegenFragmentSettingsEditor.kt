/*
 * Assembles a fragmented settings editor for a code generation run configuration from labeled
 * Swing components: file and folder choosers for the specification, output and custom templates,
 * combo boxes for generator, language and Java executable, and an editable parameters table.
 * createFragments turns each component into a named fragment. The generator combo box drives the
 * others. A new selection refills the language list and empties the parameter table, and the
 * table's property supplier reads both current selections. Fields are built in declaration order,
 * and the generator listener refers to fields declared after it.
 */
package com.intellij.swagger.core.codegen.ui

import com.intellij.execution.ui.FragmentedSettingsEditor
import com.intellij.execution.ui.SettingsEditorFragment
import com.intellij.execution.ui.utils.fragments
import com.intellij.openapi.actionSystem.ActionToolbarPosition
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.util.NlsSafe
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.codegen.SwaggerCodegenRunConfiguration
import com.intellij.swagger.core.codegen.asCBItem
import com.intellij.swagger.core.codegen.asGeneratorType
import com.intellij.swagger.core.codegen.asItemStringValue
import com.intellij.swagger.core.codegen.defaultGeneratorType
import com.intellij.swagger.core.codegen.defaultJavaExecutable
import com.intellij.swagger.core.codegen.defaultLanguageForIde
import com.intellij.swagger.core.codegen.knownGenerators
import com.intellij.swagger.core.codegen.languagesForGenerator
import com.intellij.swagger.core.codegen.listAllJavaPaths
import com.intellij.swagger.core.codegen.propertiesForGeneratorAndLanguage
import com.intellij.ui.TableUtil
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.textFieldWithBrowseButton
import com.intellij.util.asSafely
import com.intellij.util.ui.JBUI
import org.jetbrains.annotations.Nls
import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.JComponent

class SwaggerCodegenFragmentSettingsEditor(runConfiguration: SwaggerCodegenRunConfiguration) :
  FragmentedSettingsEditor<SwaggerCodegenRunConfiguration>(runConfiguration) {
  /**
   * The chooser accepts only single files, filtered through createSpecificationChooserDescriptor,
   * and the label text doubles as the chooser title.
   */
  private val mySpecificationPathTextField = withLabelToTheLeft(
    textFieldWithBrowseButton(
      project = runConfiguration.project,
      fileChooserTitle = @Suppress("DIALOG_TITLE_CAPITALIZATION") SwaggerBundle.message("run.configuration.codegen.specification.path"),
      fileChooserDescriptor = createSpecificationChooserDescriptor(),
    ),
    withColonTail(SwaggerBundle.message("run.configuration.codegen.specification.path")),
  )
  private val myGenerateToTextField = withLabelToTheLeft(
    textFieldWithBrowseButton(
      project = runConfiguration.project,
      fileChooserTitle = @Suppress("DIALOG_TITLE_CAPITALIZATION") SwaggerBundle.message("run.configuration.codegen.generate.to"),
      fileChooserDescriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor(),
    ),
    withColonTail(SwaggerBundle.message("run.configuration.codegen.generate.to")),
  )
  /**
   * The listener uses myLanguageCB and myGenerationParametersTableView, which are declared further
   * down, so it works only when it fires after construction has finished.
   */
  private val myGeneratorCB = withLabelToTheLeft(
    createSimpleCombobox(knownGenerators(), runConfiguration.generatorType.asCBItem()) { itemEvent ->
      // Refill the language list for the newly selected generator
      val generatorId = itemEvent?.item?.asSafely<SwItemModel>()?.itemValue
      if (generatorId != null) {
        // Clearing first keeps the previous generator's languages from remaining next to the new
        // ones.
        myLanguageCB.component.removeAllItems()
        for (language in languagesForGenerator(generatorId)) {
          myLanguageCB.component.addItem(language)
        }
        myLanguageCB.component.selectedItem = defaultLanguageForIde(generatorId)
        // Parameters entered for the old generator may not apply to the new one, so the table is
        // emptied rather than kept.
        myGenerationParametersTableView.setParameters(emptyList())
      }
    },
    withColonTail(SwaggerBundle.message("run.configuration.codegen.generator.type")),
  )
  /**
   * The list is seeded from the generator stored in the configuration, with the IDE's default
   * language for that generator preselected.
   */
  private val myLanguageCB = withLabelToTheLeft(
    createSimpleCombobox(
      defaultItems = languagesForGenerator(runConfiguration.generatorType),
      defaultSelectedItem = defaultLanguageForIde(runConfiguration.generatorType),
    ),
    withColonTail(SwaggerBundle.message("run.configuration.codegen.language")),
  )
  /**
   * The combo box offers the paths from listAllJavaPaths and preselects the default executable,
   * not a value read from the configuration.
   */
  private val myJreCB = withLabelToTheLeft(
    createSimpleCombobox(defaultItems = listAllJavaPaths(), defaultSelectedItem = defaultJavaExecutable()),
    withColonTail(SwaggerBundle.message("run.configuration.codegen.jre.path")),
  )
  private val myCustomTemplatesTextField = withLabelToTheLeft(
    textFieldWithBrowseButton(
      project = runConfiguration.project,
      fileChooserTitle = @Suppress("DIALOG_TITLE_CAPITALIZATION") SwaggerBundle.message("run.configuration.codegen.custom.templates.path"),
      fileChooserDescriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor(),
    ),
    withColonTail(SwaggerBundle.message("run.configuration.codegen.custom.templates.path")),
  )

  /**
   * Each call of the supplier reads the current combo selections, so the suggested properties
   * follow whatever generator and language are picked, with defaults when nothing is selected.
   */
  internal val myGenerationParametersTableView: CliParametersTableView = CliParametersTableView {
    val swItem = myGeneratorCB.component.selectedItem?.asGeneratorType() ?: defaultGeneratorType()
    // With no language selected, the IDE default for the resolved generator is used, so an empty
    // form asks for the properties of defaultGeneratorType() with its default language.
    val language = myLanguageCB.component.selectedItem?.asItemStringValue() ?: defaultLanguageForIde(swItem).itemValue
    propertiesForGeneratorAndLanguage(swItem.uniqueId, language)
  }
  /**
   * The table is wrapped with a left-hand toolbar offering only add and remove, with reordering
   * disabled, a preferred size of 200 by 200 and an empty top border of 5.
   */
  private val myGenerationParametersTable = withLabelAbove(
    ToolbarDecorator.createDecorator(myGenerationParametersTableView)
      .setAddAction {
        myGenerationParametersTableView.addParameter()
      }
      .setRemoveAction {
        TableUtil.removeSelectedItems(myGenerationParametersTableView)
      }
      .disableUpDownActions()
      .setPreferredSize(Dimension(200, 200))
      .setPanelBorder(JBUI.Borders.emptyTop(5))
      .setToolbarPosition(ActionToolbarPosition.LEFT)
      .createPanel(),
    withColonTail(SwaggerBundle.message("run.configuration.codegen.parameters")),
  )

  /**
   * Registers all seven components as fragments under one group that has a bundle title and the id
   * "swagger.codegen".
   */
  override fun createFragments(): Collection<SettingsEditorFragment<SwaggerCodegenRunConfiguration, *>> =
    fragments<SwaggerCodegenRunConfiguration>(SwaggerBundle.message("run.configuration.codegen.basic.options.title"), "swagger.codegen") {
      fragment("swagger.specification.path", mySpecificationPathTextField, SwaggerCodegenFragmentSettingsEditorCreateFragmentsClosure1x1)
      fragment("swagger.generate.to", myGenerateToTextField, SwaggerCodegenFragmentSettingsEditorCreateFragmentsClosure1x2)
      fragment("swagger.generator.type", myGeneratorCB, SwaggerCodegenFragmentSettingsEditorCreateFragmentsClosure1x3)
      fragment("swagger.generated.code.language", myLanguageCB, SwaggerCodegenFragmentSettingsEditorCreateFragmentsClosure1x4)
      fragment("swagger.java", myJreCB, SwaggerCodegenFragmentSettingsEditorCreateFragmentsClosure1x5)
      fragment("swagger.custom.templates", myCustomTemplatesTextField, SwaggerCodegenFragmentSettingsEditorCreateFragmentsClosure1x6)
      // Unlike the other fragments, this one builds its reset and apply objects from the editor
      // instance itself, and it is marked non-removable.
      fragment("swagger.generator.parameters", myGenerationParametersTable) {
        reset = SwaggerCodegenFragmentSettingsEditorCreateFragmentsClosure1x7x1(this@SwaggerCodegenFragmentSettingsEditor)
        apply = SwaggerCodegenFragmentSettingsEditorCreateFragmentsClosure1x7x2(this@SwaggerCodegenFragmentSettingsEditor)
        isRemovable = false
      }
    }

  private fun createSpecificationChooserDescriptor(): FileChooserDescriptor =
    with(FileChooserDescriptor(true, false, false, false, false, false)) {
      withFileFilter(SwaggerCodegenFragmentSettingsEditorCreateSpecificationChooserDescriptorClosure)
    }

  /**
   * The label is placed west of the component, on the same row.
   */
  private fun <C : JComponent> withLabelToTheLeft(content: C, @Nls label: String) =
    LabeledComponent.create<C>(content, label).apply { labelLocation = BorderLayout.WEST }

  /**
   * The label is placed north, above the component, which suits the tall parameters table.
   */
  private fun <C : JComponent> withLabelAbove(content: C, @Nls label: String) =
    LabeledComponent.create<C>(content, label).apply { labelLocation = BorderLayout.NORTH }

  /**
   * Appends a colon, so "Language" becomes "Language:".
   */
  @NlsSafe
  private fun withColonTail(text: String) =
    "$text:"
}
