/*
 * Helpers for a fetch client generator: they resolve schemas that are only references against the
 * shared components, reduce names to letters and digits, pick a method name from an operation, and
 * rename repeated method names in place.
 */
package com.intellij.javascript.microservices.client.generator

import com.intellij.microservices.oas.OasComponents
import com.intellij.microservices.oas.OasOperation
import com.intellij.microservices.oas.OasSchema

internal fun OasSchema.getRealSchema(components: OasComponents?): OasSchema? {
  return when {
    type != null -> {
      this
    }
    else -> {
      // Only the text after the last slash of the reference is the lookup key, and without
      // components the result is null.
      val name = reference?.substringAfterLast('/')
      components?.schemas?.get(name)
    }
  }
}

internal fun String.toValidName(): String =
  filter { char ->
    char.isLetterOrDigit()
  }

internal fun getNameByOperationOrPath(operation: OasOperation): String =
  operation.operationId ?: (operation.method.methodName + "Request")

// Repeated method names get a running number appended, starting at 1 for the first repeat
internal fun List<FetchClientGenerator.MethodBuilder>.uniqMethodName() {
  val existing = mutableMapOf<String, Int>()

  forEach { method ->
    val name = method.methodName
    val value = existing[name]

    // Three methods named get become get, get1 and get2.
    if (value != null) {
      method.methodName = name + value
    }

    existing[name] = (value ?: 0) + 1
  }
}
