/*
 * Registers the built-in dynamic request variables on a FullVariableBuilder when the object is
 * invoked as a function with that builder. Each name is bound through computedAs, either to a
 * SimpleValue that takes no arguments or to a FunctionValue that declares typed parameters. The
 * random.integer and random.float variables are built with several overloads, each with its own
 * parameter list and supplier. After the inline declarations, lazyDeclaredVariables is called with
 * one more supplier.
 */
package com.intellij.httpClient.http.request.dynamicVariables

import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.Parameter
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.ParameterType
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariablesCollection.FullVariableBuilder
import java.util.UUID

internal object HttpClientDynamicVariablesVariablesCollectionClosure : (FullVariableBuilder) -> Unit {
  override fun invoke(builder: FullVariableBuilder) { with (builder) {
    "uuid".computedAs(HttpClientDynamicVariableValue.SimpleValue(HttpClientDynamicVariablesVariablesCollectionClosure1x1))
    "timestamp".computedAs(HttpClientDynamicVariableValue.SimpleValue(HttpClientDynamicVariablesVariablesCollectionClosure1x2))
    "isoTimestamp".computedAs(HttpClientDynamicVariableValue.SimpleValue(HttpClientDynamicVariablesVariablesCollectionClosure1x3))
    "randomInt".computedAs(HttpClientDynamicVariableValue.SimpleValue(HttpClientDynamicVariablesVariablesCollectionClosure1x4))
    "random.alphanumeric".computedAs(HttpClientDynamicVariableValue.FunctionValue(
      parameters = arrayOf(
        Parameter("length", ParameterType.INTEGER),
      ),
      supplier = HttpClientDynamicVariablesVariablesCollectionClosure1x5,
    ))
    "random.alphabetic".computedAs(HttpClientDynamicVariableValue.FunctionValue(
      parameters = arrayOf(
        Parameter("length", ParameterType.INTEGER),
      ),
      supplier = HttpClientDynamicVariablesVariablesCollectionClosure1x6,
    ))
    "random.integer".computedAs(HttpClientDynamicVariableValue.FunctionValue.build {
      // random.integer has three overloads, taking (from, to), (to) or no parameters, and each one
      // is bound to a separate supplier.
      overloading(
        Parameter("from", ParameterType.INTEGER),
        Parameter("to", ParameterType.INTEGER),
        supplier = HttpClientDynamicVariablesVariablesCollectionClosure1x7x1,
      )
      overloading(
        Parameter("to", ParameterType.INTEGER),
        supplier = HttpClientDynamicVariablesVariablesCollectionClosure1x7x2,
      )
      overloading(
        supplier = HttpClientDynamicVariablesVariablesCollectionClosure1x7x3,
      )
    })
    "random.float".computedAs(HttpClientDynamicVariableValue.FunctionValue.build {
      // An empty or inverted range yields a fixed fallback value
      overloading(
        Parameter("from", ParameterType.FLOAT),
        Parameter("to", ParameterType.FLOAT),
      ) { params ->
        val from = params[0].asKFloat()
        val to = params[1].asKFloat()
        // The 1e-6 margin treats near-equal bounds as empty: from 1.0 and to 1.0 gives 1.0 <
        // 1.000001, so the result is "42.0", while from 1.0 and to 2.0 falls through to
        // nextFloat(1.0, 2.0).
        if (to < from + 1e-6) "42.0"
        else HttpClientDynamicVariablesRandomProvider.random.nextFloat(from, to).toString()
      }
      overloading(
        Parameter("to", ParameterType.FLOAT),
      ) { params ->
        val to = params.single().asKFloat()
        // With only an upper bound, the lower bound is fixed at 0, so to 0.5 draws from
        // nextFloat(0, 0.5), and to 0 or any negative value returns "42.0".
        if (to < 1e-6) "42.0"
        else HttpClientDynamicVariablesRandomProvider.random.nextFloat(0f, to).toString()
      }
      overloading {
        // With no arguments, the range defaults to 0 and 1000.
        HttpClientDynamicVariablesRandomProvider.random.nextFloat(0f, 1000f).toString()
      }
    })
    "random.uuid".computedAs(HttpClientDynamicVariableValue.SimpleValue {
      // The value comes from java.util.UUID.randomUUID, so each evaluation yields a fresh random
      // (version 4) UUID string.
      UUID.randomUUID().toString()
    })
    "random.email".computedAs(HttpClientDynamicVariableValue.SimpleValue(HttpClientDynamicVariablesVariablesCollectionClosure1x10))
    "random.hexadecimal".computedAs(HttpClientDynamicVariableValue.FunctionValue(
      parameters = arrayOf(
        Parameter("length", ParameterType.INTEGER),
      ),
      supplier = HttpClientDynamicVariablesVariablesCollectionClosure1x11,
    ))
    lazyDeclaredVariables(HttpClientDynamicVariablesVariablesCollectionClosure1x12)
  } }
}
