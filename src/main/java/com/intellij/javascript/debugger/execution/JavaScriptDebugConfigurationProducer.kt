/*
 * Offers a JavaScript debug run configuration for a code element that has a debuggable URL. Setup
 * fills in the configuration's URI and generated name, then points the source at the element's
 * file. Matching an existing configuration to a context is passed on to the two-argument
 * `isConfigurationFromContext` using the context's PSI location.
 */
package com.intellij.javascript.debugger.execution

import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.actions.LazyRunConfigurationProducer
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.ide.browsers.impl.WebBrowserServiceImpl
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement

class JavaScriptDebugConfigurationProducer : LazyRunConfigurationProducer<JavaScriptDebugConfiguration>(), Cloneable {
  override fun getConfigurationFactory(): JavascriptDebugConfigurationType {
    return ConfigurationTypeUtil.findConfigurationType(JavascriptDebugConfigurationType::class.java)
  }

  override fun setupConfigurationFromContext(configuration: JavaScriptDebugConfiguration, context: ConfigurationContext,
                                             sourceElement: Ref<PsiElement>): Boolean {
    // With no debuggable URL, setup returns false and no configuration is offered.
    val url = WebBrowserServiceImpl.getDebuggableUrl(sourceElement.get()) ?: return false
    val file = sourceElement.get().containingFile

    configuration.uri = url.toDecodedForm()
    configuration.setGeneratedName()
    // The source is swapped for the element's containing file, so the configuration is tied to the
    // file rather than to the element.
    sourceElement.set(file)
    return true
  }

  override fun isConfigurationFromContext(configuration: JavaScriptDebugConfiguration, context: ConfigurationContext): Boolean {
    return isConfigurationFromContext(configuration, context.psiLocation)
  }

  /**
   * This override makes `clone` public, as the `Cloneable` marker allows.
   */
  override fun clone(): Any {
    return super.clone()
  }
}
