package com.intellij.httpClient.http.request.dynamicVariables

import com.intellij.codeWithMe.ClientId
import com.intellij.httpClient.http.request.HttpRequestExecutionEnvironment
import com.intellij.httpClient.http.request.HttpRequestPlaceholderUtil
import com.intellij.httpClient.http.request.psi.HttpDynamicVariableExpr
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.extensions.ExtensionPointListener
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.util.IntellijInternalApi
import org.jetbrains.annotations.ApiStatus

@Service
class HttpClientDynamicVariables : Disposable {

  val variablesCollection = HttpClientDynamicVariablesCollection(HttpClientDynamicVariablesVariablesCollectionClosure)

  init {
    // Any plugin adding or removing a provider rebuilds the collection, so lookups reflect the
    // current set of extensions.
    EP_NAME.addExtensionPointListener(object : ExtensionPointListener<DynamicVariablesProvider> {
      override fun extensionAdded(extension: DynamicVariablesProvider, pluginDescriptor: PluginDescriptor) {
        variablesCollection.rebuild()
      }

      override fun extensionRemoved(extension: DynamicVariablesProvider, pluginDescriptor: PluginDescriptor) {
        variablesCollection.rebuild()
      }
    })
  }

  override fun dispose() { }

  interface DynamicVariablesProvider {
    fun HttpClientDynamicVariablesCollection.VariableBuilder.provideDynamicVariables()
  }

  companion object {

    @ApiStatus.Internal
    @IntellijInternalApi
    val EP_NAME = ExtensionPointName.create<DynamicVariablesProvider>("com.intellij.httpClient.dynamicVariablesProvider")

    @JvmStatic
    fun getInstance(): HttpClientDynamicVariables {
      return ApplicationManager.getApplication().getService(HttpClientDynamicVariables::class.java)
             ?: throw RuntimeException("Cannot find service ${HttpClientDynamicVariables::class.java.name} (classloader=${HttpClientDynamicVariables::class.java.classLoader}, client=${ClientId.currentOrNull})")
    }

    /**
     * Placeholder names count as present even when the collection has no entry for them.
     */
    fun hasDynamicVariable(name: String?): Boolean {
      return HttpRequestPlaceholderUtil.isPlaceholder(name) || HttpClientDynamicVariables.getInstance().variablesCollection.findByName(name) !=
      null
    }

    private fun resolveDynamicVariable(
      variableExpr: HttpDynamicVariableExpr
    ): HttpClientDynamicVariableValue? {
      val variablesCollection = HttpClientDynamicVariables.getInstance().variablesCollection

      // A missing reference yields a null name, which is passed to findByName as is.
      val name = variableExpr.dynamicVariableReference?.text

      return variablesCollection.findByName(name)?.value
    }

    @JvmStatic
    fun computeDynamicVariable(
      environment: HttpRequestExecutionEnvironment,
      invalidVariableAware: Boolean,
      variableExpr: HttpDynamicVariableExpr,
    ): String? {
      // Unknown names produce null rather than an error.
      val variableValue = resolveDynamicVariable(variableExpr) ?: return null
      val variableArgs = variableExpr.dynamicVariableArgs
      val isParametrizedVariable = variableArgs != null

      // Arguments given to a non-function value make the whole expression unresolved, returning
      // null.
      if (isParametrizedVariable && variableValue !is HttpClientDynamicVariableValue.FunctionValue) {
        // there are `(..)` near variable, but variable is not a function
        return null
      }

      // A function result that is not Success becomes null, so failures and successes without a
      // value look the same to the caller.
      return when (variableValue) {
        is HttpClientDynamicVariableValue.FunctionValue ->
          variableValue.execute(
            HttpClientDynamicVariableValue.FunctionValue.FunctionContext(environment, invalidVariableAware, variableExpr.project),
            variableArgs
          ).let { (it as? HttpClientDynamicVariableValue.FunctionValue.Result.Success)?.result }
        is HttpClientDynamicVariableValue.ProjectAwareValue -> variableValue(variableExpr.project)
        is HttpClientDynamicVariableValue.SimpleValue -> variableValue()
      }
    }
  }
}
