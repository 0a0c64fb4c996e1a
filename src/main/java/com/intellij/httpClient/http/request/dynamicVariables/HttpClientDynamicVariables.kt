/*
 * Resolves dynamic variables in HTTP requests to strings and supplies random-text helpers. An
 * application service owns a variable collection that it rebuilds whenever a provider extension is
 * added or removed. computeDynamicVariable looks a variable up by its reference text and rejects
 * arguments on a non-function. It then dispatches on the value kind, passing functions a context
 * plus the arguments and project-aware values the project.
 */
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
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.ParameterValue
import kotlin.random.asKotlinRandom
import kotlin.random.nextInt
import kotlin.streams.asSequence

@Service
class HttpClientDynamicVariables : Disposable {

  val variablesCollection = HttpClientDynamicVariablesCollection(HttpClientDynamicVariablesVariablesCollectionClosure)

  init {
    // The service is the parent disposable, so the listener goes away with it; each change
    // rebuilds the whole collection rather than adding or removing one provider's variables.
    EP_NAME.addExtensionPointListener(object : ExtensionPointListener<DynamicVariablesProvider> {
      override fun extensionAdded(extension: DynamicVariablesProvider, pluginDescriptor: PluginDescriptor) {
        variablesCollection.rebuild()
      }

      override fun extensionRemoved(extension: DynamicVariablesProvider, pluginDescriptor: PluginDescriptor) {
        variablesCollection.rebuild()
      }
    }, this)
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
      // A null service becomes an exception naming the class loader and current client id.
      return ApplicationManager.getApplication().getService(HttpClientDynamicVariables::class.java)
             ?: throw RuntimeException("Cannot find service ${HttpClientDynamicVariables::class.java.name} (classloader=${HttpClientDynamicVariables::class.java.classLoader}, client=${ClientId.currentOrNull})")
    }

    fun hasDynamicVariable(name: String?): Boolean {
      // Placeholders count as dynamic variables without a collection lookup.
      return HttpRequestPlaceholderUtil.isPlaceholder(name) || HttpClientDynamicVariables.getInstance().variablesCollection.findByName(name) !=
      null
    }

    private fun resolveDynamicVariable(
      variableExpr: HttpDynamicVariableExpr
    ): HttpClientDynamicVariableValue? {
      val variablesCollection = HttpClientDynamicVariables.getInstance().variablesCollection

      // The raw reference text is the lookup key, and it is null when the expression has no
      // reference.
      val name = variableExpr.dynamicVariableReference?.text

      return variablesCollection.findByName(name)?.value
    }

    @JvmStatic
    fun computeDynamicVariable(
      environment: HttpRequestExecutionEnvironment,
      invalidVariableAware: Boolean,
      variableExpr: HttpDynamicVariableExpr,
    ): String? {
      val variableValue = resolveDynamicVariable(variableExpr) ?: return null
      val variableArgs = variableExpr.dynamicVariableArgs
      val isParametrizedVariable = variableArgs != null

      if (isParametrizedVariable && variableValue !is HttpClientDynamicVariableValue.FunctionValue) {
        // there are `(..)` near variable, but variable is not a function
        return null
      }

      // Any function result other than Success becomes null; variableArgs is null when a function
      // is used without arguments and is passed on as is.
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

fun ParameterValue.asKInteger(): Int {
  // Unchecked cast: a Float or Str parameter throws ClassCastException.
  return (this as ParameterValue.Integer).value
}

fun ParameterValue.asKFloat(): Float {
  // Integers widen, e.g. 3 gives 3.0f; strings throw.
  return when (this) {
    is ParameterValue.Float -> this.value
    is ParameterValue.Integer -> this.value.toFloat()
    is ParameterValue.Str -> throw IllegalStateException("Tried to get $this as Float")
  }
}

private val lowercaseLetters = ('a'..'z').toList()
internal val letters = lowercaseLetters + ('A'..'Z')
/**
 * 63 characters: 52 letters, 10 digits and the underscore.
 */
internal val lettersAndDigits = letters + ('0'..'9') + '_'
private val domains = listOf("com", "org", "nl", "cz", "de", "io", "cy", "us", "uk", "cn", "it")
private val hexadecimal = (('0'..'9').toList() + ('A'..'F'))

/**
 * kotlin.random.nextInt treats these ranges as inclusive: user names get 5 to 20 characters and
 * host names 3 to 7.
 */
private val userNameLength = 5..20
private val hostNameLength = 3..7

internal fun randomEmail(): String {
  val random = HttpClientDynamicVariablesRandomProvider.random.asKotlinRandom()
  val domain = domains.random(random)
  val userNameCount = random.nextInt(userNameLength)
  val hostNameCount = random.nextInt(hostNameLength)

  val userName = lettersAndDigits.chooseNTimes(userNameCount).collectString()
  val hostName = letters.chooseNTimes(hostNameCount).collectString()

  return "$userName@$hostName.$domain"
}

internal fun randomHexadecimal(length: Int): String {
  // nextInt(1, 16) picks index 1..15 for the first digit, and the rest come from all 16. A length
  // of 4 gives e.g. "A03F", and a length of 0 or below still yields one digit.
  return buildString {
    // the first digit is never '0'
    append(hexadecimal[HttpClientDynamicVariablesRandomProvider.random.nextInt(1, hexadecimal.size)])
    if (length > 1) {
      hexadecimal.chooseNTimes(length - 1).forEach { append(it) }
    }
  }
}

internal fun <T> List<T>.chooseNTimes(n: Int): Sequence<T> {
  // Lazily draws n indices in [0, size) with repetition; n = 0 yields nothing, and a negative n
  // makes take throw.
  return HttpClientDynamicVariablesRandomProvider.random.ints(0, this.size).asSequence().take(n).map { this[it] }
}

/**
 * Joins with no separator; empty input gives an empty string.
 */
internal fun Sequence<Char>.collectString(): String = joinToString("") { it.toString() }
