package com.intellij.javascript.debugger.execution

import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.LocatableConfigurationBase
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.ide.browsers.impl.WebBrowserServiceImpl
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.util.SmartList
import org.jdom.Element

/**
 * The JavaScript Debug run configuration: the URL to open, the browser or engine to open it in, and the table that maps local
 * files to remote URLs. Run and Debug are done by [JavaScriptDebugRunner]; the state starts nothing by itself.
 */
class JavaScriptDebugConfiguration(project: Project, factory: ConfigurationFactory, name: String?)
  : LocatableConfigurationBase<Any>(project, factory, name) {
  var uri: String? = null
  var engineId: String? = null
  val mappings: MutableList<RemoteUrlMappingBean> = SmartList()

  override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration> = JavaScriptDebugSettingsEditor(project)

  @Throws(ExecutionException::class)
  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState = object : RunProfileState {
    override fun execute(executor: Executor?, runner: ProgramRunner<*>): ExecutionResult? = null
  }

  // The generated name is the last segment of the URL, e.g. "index.html" for "http://localhost:63342/app/index.html".
  override fun suggestedName(): String? = uri?.trimEnd('/')?.substringAfterLast('/')?.ifEmpty { null }

  override fun readExternal(element: Element) {
    super.readExternal(element)
    uri = element.getAttributeValue("uri")
    engineId = element.getAttributeValue("engineId")
    mappings.clear()
    for (mapping in element.getChildren("mapping")) {
      mappings.add(RemoteUrlMappingBean(mapping.getAttributeValue("local-file"), mapping.getAttributeValue("url")))
    }
  }

  override fun writeExternal(element: Element) {
    super.writeExternal(element)
    uri?.let { element.setAttribute("uri", it) }
    engineId?.let { element.setAttribute("engineId", it) }
    for (mapping in mappings) {
      element.addContent(Element("mapping").setAttribute("local-file", mapping.localFilePath).setAttribute("url", mapping.remoteUrl))
    }
  }
}

/**
 * Whether the configuration opens the page that the element is in.
 */
internal fun isConfigurationFromContext(configuration: JavaScriptDebugConfiguration, element: PsiElement?): Boolean {
  val url = WebBrowserServiceImpl.getDebuggableUrl(element) ?: return false
  return configuration.uri == url.toDecodedForm()
}
