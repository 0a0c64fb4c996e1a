package com.intellij.httpClient.http.request.dynamicVariables

import com.intellij.httpClient.http.request.HttpRequestExecutionEnvironment
import com.intellij.httpClient.http.request.psi.HttpDynamicVariableArgs
import com.intellij.openapi.project.Project

/**
 * How the value of a dynamic variable is made: from nothing, from the project, or from arguments.
 */
sealed class HttpClientDynamicVariableValue {

  class SimpleValue(private val supplier: () -> String?) : HttpClientDynamicVariableValue() {
    operator fun invoke(): String? = supplier()
  }

  class ProjectAwareValue(private val supplier: (Project) -> String?) : HttpClientDynamicVariableValue() {
    operator fun invoke(project: Project): String? = supplier(project)
  }

  /**
   * A value computed from arguments, e.g. `$random.integer(1, 10)`; each overload takes a fixed
   * list of parameters, and the one matching the given arguments runs.
   */
  class FunctionValue private constructor(val overloads: List<Overload>) : HttpClientDynamicVariableValue() {

    constructor(vararg parameters: Parameter, supplier: FunctionContext.(List<ParameterValue>) -> String)
      : this(listOf(Overload(parameters.toList(), supplier)))

    class Overload(val parameters: List<Parameter>, val supplier: FunctionContext.(List<ParameterValue>) -> String) {
      /**
       * Integers are accepted where floats are expected.
       */
      fun accepts(arguments: List<ParameterValue>): Boolean =
        arguments.size == parameters.size && parameters.zip(arguments).all { (parameter, argument) ->
          when (parameter.type) {
            ParameterType.INTEGER -> argument is ParameterValue.Integer
            ParameterType.FLOAT -> argument is ParameterValue.Float || argument is ParameterValue.Integer
            ParameterType.STRING -> argument is ParameterValue.Str
          }
        }
    }

    class FunctionContext(
      val environment: HttpRequestExecutionEnvironment,
      val invalidVariableAware: Boolean,
      val project: Project,
    )

    sealed class Result {
      class Success(val result: String) : Result()

      /**
       * No overload takes the given arguments, or an argument is not a number or string.
       */
      object WrongArguments : Result()
    }

    /**
     * Runs with the arguments written after the name; no parentheses count as no arguments.
     */
    fun execute(context: FunctionContext, args: HttpDynamicVariableArgs?): Result {
      val values = (args?.dynamicVariableArgList ?: emptyList()).map { it.value ?: return Result.WrongArguments }
      return execute(context, values)
    }

    fun execute(context: FunctionContext, arguments: List<ParameterValue>): Result {
      val overload = overloads.firstOrNull { it.accepts(arguments) } ?: return Result.WrongArguments
      return Result.Success(overload.supplier(context, arguments))
    }

    class Builder {
      internal val overloads = mutableListOf<Overload>()

      fun overloading(vararg parameters: Parameter, supplier: FunctionContext.(List<ParameterValue>) -> String) {
        overloads.add(Overload(parameters.toList(), supplier))
      }
    }

    companion object {
      fun build(block: Builder.() -> Unit): FunctionValue = FunctionValue(Builder().apply(block).overloads.toList())
    }
  }

  class Parameter(val name: String, val type: ParameterType)

  enum class ParameterType { INTEGER, FLOAT, STRING }

  sealed class ParameterValue {
    class Integer(val value: Int) : ParameterValue() {
      override fun toString(): String = value.toString()
    }

    class Float(val value: kotlin.Float) : ParameterValue() {
      override fun toString(): String = value.toString()
    }

    class Str(val value: String) : ParameterValue() {
      override fun toString(): String = value
    }
  }
}
