/*
 * Supplies the Random used for dynamic variables: a generator installed by tests if one is set,
 * otherwise the calling thread's ThreadLocalRandom.
 */
package com.intellij.httpClient.http.request.dynamicVariables

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import org.jetbrains.annotations.TestOnly
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

object HttpClientDynamicVariablesRandomProvider {

  private var userDefined: Random? = null

  private val default: Random
    /**
     * The getter is evaluated on every access, so each thread gets its own generator.
     */
    get () = ThreadLocalRandom.current()

  internal val random: Random
    get() = userDefined ?: default

  @TestOnly
  fun provideRandom(generator: Random, parentDisposable: Disposable) {
    // The override is cleared when parentDisposable is disposed, which restores the default
    // generator.
    Disposer.register(parentDisposable) {
      HttpClientDynamicVariablesRandomProvider.userDefined = null
    }
    userDefined = generator
  }
}
