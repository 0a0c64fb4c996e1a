package com.intellij.httpClient.actions.generation

/**
 * Which request lines are written for a path: one per method, one for the first method, or one
 * without a method for the user to choose it afterwards.
 */
sealed interface MethodSubstitutionStrategy {
  fun getMethodsForRequest(url: HttpRequestUrlPathInfo): List<MethodSubstitution>

  /**
   * The method part of a request line.
   */
  fun interface MethodSubstitution {
    fun appendTo(builder: StringBuilder)
  }
}

internal object GenerateWithoutMethod : MethodSubstitutionStrategy {
  override fun getMethodsForRequest(url: HttpRequestUrlPathInfo): List<MethodSubstitutionStrategy.MethodSubstitution> =
    listOf(MethodSubstitutionStrategy.MethodSubstitution { })
}

internal object GenerateAllMethodsStrategy : MethodSubstitutionStrategy {
  override fun getMethodsForRequest(url: HttpRequestUrlPathInfo): List<MethodSubstitutionStrategy.MethodSubstitution> =
    url.methods.map { method -> MethodSubstitutionStrategy.MethodSubstitution { it.append(method).append(' ') } }
}

internal object GenerateFirstMethodStrategy : MethodSubstitutionStrategy {
  override fun getMethodsForRequest(url: HttpRequestUrlPathInfo): List<MethodSubstitutionStrategy.MethodSubstitution> =
    GenerateAllMethodsStrategy.getMethodsForRequest(url).take(1)
}
