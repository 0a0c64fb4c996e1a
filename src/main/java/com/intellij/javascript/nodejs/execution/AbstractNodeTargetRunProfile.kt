/*
 * Base class for Node.js run configurations whose target environment comes from the chosen
 * interpreter. Subclasses supply the interpreter, the editor and their own settings. The base
 * class wraps the editor in an extension-aware editor. It frames load and save so that base state,
 * subclass settings and extension data are handled in one fixed order.
 */
package com.intellij.javascript.nodejs.execution

import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.LocatableConfigurationBase
import com.intellij.execution.target.ImplicitTargetAwareRunProfile
import com.intellij.execution.target.TargetEnvironmentType
import com.intellij.javascript.nodejs.execution.runConfiguration.NodeExtendedRunConfigurationEditor
import com.intellij.javascript.nodejs.execution.runConfiguration.NodeRunConfigurationExtensionsManager
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.InvalidDataException
import org.jdom.Element

/**
 * A base class for Node.js run profiles that can be run on remote targets.
 */
abstract class AbstractNodeTargetRunProfile(project: Project,
                                            factory: ConfigurationFactory,
                                            name: String?)
  : LocatableConfigurationBase<Element>(project, factory, name), ImplicitTargetAwareRunProfile {

  /**
   * Returns null in two cases: when no interpreter is set, and when the interpreter cannot report
   * its target type and throws IllegalStateException. That exception is logged as a warning and
   * not rethrown, so the caller never sees it.
   */
  override fun getTargetType(): TargetEnvironmentType<*>? {
    val interpreter = getInterpreter()
    if (interpreter != null) {
      try {
        return interpreter.targetEnvironmentType
      }
      catch (e: IllegalStateException) {
        Logger.getInstance(AbstractNodeTargetRunProfile::class.java).warn("Cannot determine target environment type", e)
      }
    }
    return null
  }

  /**
   * A null result makes getTargetType return null.
   */
  abstract fun getInterpreter(): NodeJsInterpreter?

  abstract fun createConfigurationEditor(): SettingsEditor<out AbstractNodeTargetRunProfile>

  /**
   * Each call wraps a new editor from createConfigurationEditor, so subclasses only build their
   * own settings form.
   */
  override fun getConfigurationEditor(): SettingsEditor<out AbstractNodeTargetRunProfile> {
    return NodeExtendedRunConfigurationEditor(createConfigurationEditor())
  }

  /**
   * Reads base state first, then subclass settings, then extension data. writeExternal writes in
   * the same order, so both sides of each saved element stay in step.
   */
  @Throws(InvalidDataException::class)
  override fun readExternal(element: Element) {
    super.readExternal(element)
    readConfiguration(element)
    NodeRunConfigurationExtensionsManager.getInstance().readExternal(this, element)
  }

  /**
   * Empty by default, so subclasses with no extra settings need not override it. Overrides read
   * the same element that writeConfiguration fills.
   */
  @Throws(InvalidDataException::class)
  open fun readConfiguration(element: Element) {
  }

  /**
   * Mirrors readExternal: base state, then subclass settings, then extension data.
   */
  override fun writeExternal(element: Element) {
    super.writeExternal(element)
    writeConfiguration(element)
    NodeRunConfigurationExtensionsManager.getInstance().writeExternal(this, element)
  }

  open fun writeConfiguration(element: Element) {
  }

  /**
   * Subclasses without their own variables inherit the default environment data.
   */
  open fun getEnvData(): EnvironmentVariablesData = EnvironmentVariablesData.DEFAULT
}
