/*
 * Opens a temporary folder as a project and creates the configurable from the projectConfigurable
 * declaration whose id is settings.typescriptcompiler. Controls are found by walking the Swing
 * tree and matching labels from JavaScriptBundle. Each test follows the order the page expects:
 * createComponent, reset to load the settings, edits to the controls, apply on the event thread,
 * and finally disposeUIResources. After apply, the stored settings are read back and isModified
 * must be false again.
 */
package com.intellij.lang.typescript.compiler.ui

import com.intellij.javascript.nodejs.util.NodePackageField
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings.TypeScriptCompilerVersionType
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import host.Instances
import host.Launcher
import host.Registry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Container
import java.nio.file.Path
import javax.swing.JComponent
import javax.swing.SwingUtilities

/**
 * The registered TypeScript settings page shows the stored compiler settings and writes the form back to them; the
 * package field stores the bundled package as EMBEDDED and another folder as the project's package.
 */
class TypeScriptConfigurableTest {
  /**
   * Returns the settings object of the same project, so that a test can write it before reset and
   * read it after apply.
   */
  private fun open(folder: Path): Pair<TypeScriptConfigurable, TypeScriptCompilerSettings> {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // single fails unless exactly one declaration has this id.
    val decl = Registry.extensionDecls("com.intellij.projectConfigurable").single { it.attributes["id"] == "settings.typescriptcompiler" }
    // The class is loaded by name and constructed with the project and null, as the registry would
    // create it.
    val configurable = Instances.create(Registry.loadClass(decl.className!!), project, null) as TypeScriptConfigurable
    return configurable to TypeScriptCompilerSettings.getSettings(project)
  }

  /**
   * Depth-first: the root comes first, then the subtree of each child in order.
   */
  private fun components(root: Component): List<Component> =
    listOf(root) + ((root as? Container)?.components?.flatMap { components(it) } ?: emptyList())

  /**
   * single(predicate) throws when no component or more than one matches, so each label used must
   * be unique within the form.
   */
  private inline fun <reified T : Component> JComponent.find(predicate: (T) -> Boolean = { true }): T =
    components(this).filterIsInstance<T>().single(predicate)

  @Test
  fun `the page shows the stored settings and applies the form to them`(@TempDir folder: Path) {
    val (configurable, settings) = open(folder)
    // The settings are written before createComponent and reset, so the form must load them.
    settings.defaultServiceOptions = "--strict"
    settings.isShowSuggestions = false
    settings.mainFilePath = "main.ts"
    val panel = configurable.createComponent()!!
    configurable.reset()
    val options = panel.find<LabeledComponent<*>> {
      it.label.text == JavaScriptBundle.message("typescript.compiler.configurable.options.command.line")
    }.component as JBTextField
    val suggestions = panel.find<JBCheckBox> { it.text == JavaScriptBundle.message("status.text.javascript.language.service.suggestions") }
    assertEquals("--strict", options.text)
    assertFalse(suggestions.isSelected)
    // the output options without the service can be changed only while the service is off
    assertFalse(panel.find<JBTextField> { it.text == "main.ts" }.isEnabled)
    // Right after reset, the form matches the settings.
    assertFalse(configurable.isModified)

    options.text = "--strict --noImplicitAny"
    suggestions.isSelected = true
    assertTrue(configurable.isModified)
    // apply runs on the event thread, and invokeAndWait blocks until it has finished.
    SwingUtilities.invokeAndWait { configurable.apply() }
    assertEquals("--strict --noImplicitAny", settings.defaultServiceOptions)
    assertTrue(settings.isShowSuggestions)
    // mainFilePath is still as stored, since its disabled field was not touched.
    assertEquals("main.ts", settings.mainFilePath)
    assertFalse(configurable.isModified)
    configurable.disposeUIResources()
    // opened again, the page builds a new form in place of the disposed one
    assertNotSame(panel, configurable.createComponent())
    configurable.disposeUIResources()
  }

  @Test
  fun `the bundled package is stored as embedded and warns of --locale, another folder as the project's package`(@TempDir folder: Path) {
    val (configurable, settings) = open(folder)
    val panel = configurable.createComponent()!!
    configurable.reset()
    val packageField = panel.find<NodePackageField>()
    val options = panel.find<LabeledComponent<*>> {
      it.label.text == JavaScriptBundle.message("typescript.compiler.configurable.options.command.line")
    }.component as JBTextField
    // The warning label's parent is the component whose visibility changes.
    val warning = panel.find<JBLabel> {
      it.text == JavaScriptBundle.message("typescript.compiler.configurable.options.command.line.localeNotSupportedForBundled")
    }.parent
    // Without a stored folder, the package field starts empty.
    assertEquals("", packageField.text)

    // Choosing the settings' default service directory selects the bundled package.
    packageField.text = settings.defaultTypeScriptServiceDirectory
    options.text = "--locale de"
    // The warning shows once --locale is typed while the bundled package is selected.
    assertTrue(warning.isVisible)
    SwingUtilities.invokeAndWait { configurable.apply() }
    assertEquals(TypeScriptCompilerVersionType.EMBEDDED, settings.versionType)
    // The bundled package is stored as the EMBEDDED type with no directory.
    assertNull(settings.typeScriptServiceDirectory)
    assertFalse(configurable.isModified)

    val own = folder.resolve("node_modules/typescript").toString()
    packageField.text = own
    // Any other folder hides the warning, even though --locale is still in the options.
    assertFalse(warning.isVisible)
    SwingUtilities.invokeAndWait { configurable.apply() }
    assertEquals(TypeScriptCompilerVersionType.SERVICE_DIRECTORY, settings.versionType)
    assertEquals(own, settings.typeScriptServiceDirectory)
    // reset loads the stored folder back into the field.
    configurable.reset()
    assertEquals(own, packageField.text)
    configurable.disposeUIResources()
  }
}
