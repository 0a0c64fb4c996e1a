/*
 * Collects dynamic-variable descriptions declared through a builder DSL. The companion `invoke`
 * runs the caller's block, which adds ready descriptions directly and stores lazy blocks as
 * providers; the constructor then runs every provider once. Every description goes into an ordered
 * list, used for filtering by position, and into a name map, used for lookup. A later description
 * with the same name replaces the earlier one in the map, but both stay in the list. `rebuild`
 * resets both to the ready descriptions and runs the providers again.
 */
package com.intellij.httpClient.http.request.dynamicVariables

class HttpClientDynamicVariablesCollection private constructor(
  private val predefinedVariables: List<HttpClientDynamicVariableDescription>,
  private val lazyVariablesProviders: List<() -> List<HttpClientDynamicVariableDescription>>,
) {
  private val allVariables: MutableList<HttpClientDynamicVariableDescription> = predefinedVariables.toMutableList()
  /**
   * `associateBy` keeps the last description for each name, so two predefined "uuid" entries leave
   * only the second one findable by name.
   */
  private val variablesByName: MutableMap<String, HttpClientDynamicVariableDescription> = predefinedVariables
    .associateBy { it.name }
    .toMutableMap()

  init {
    // This must come after both field initialisers, because Kotlin runs initialisers and init
    // blocks in declaration order and the collections would not exist yet.
    putVariablesFromProviders()
  }

  private fun putVariablesFromProviders() {
    for (provider in lazyVariablesProviders) {
      // Each call builds a fresh list, so the same provider yields new description objects on
      // every rebuild.
      for (variableDescription in provider.invoke()) {
        allVariables.add(variableDescription)
        variablesByName[variableDescription.name] = variableDescription
      }
    }
  }

  fun allVariablesIn(position: HttpClientDynamicVariableDescription.Position): List<HttpClientDynamicVariableDescription> {
    // Matching is exact equality, so a description only appears under the single position it
    // holds.
    return allVariables.filter { it.allowedPosition == position }
  }

  fun findByName(name: String?): HttpClientDynamicVariableDescription? {
    return variablesByName[name]
  }

  /**
   * Predefined entries are restored before the providers run, so a provider entry with a
   * predefined name wins in the map while both appear in the list.
   */
  internal fun rebuild() {
    allVariables.clear()
    allVariables.addAll(predefinedVariables)
    variablesByName.clear()
    variablesByName.putAll(predefinedVariables.associateBy { it.name })
    putVariablesFromProviders()
  }

  companion object {
    operator fun invoke(buildVariables: FullVariableBuilder.() -> Unit): HttpClientDynamicVariablesCollection {
      val variables = mutableListOf<HttpClientDynamicVariableDescription>()
      val lazyVariablesProviders = mutableListOf<() -> List<HttpClientDynamicVariableDescription>>()
      val builder = FullVariableBuilder(variables, lazyVariablesProviders)

      builder.buildVariables()
      return HttpClientDynamicVariablesCollection(variables, lazyVariablesProviders)
    }
  }

  class FullVariableBuilder(
    private val collection: MutableCollection<HttpClientDynamicVariableDescription>,
    private val lazyVariablesProviders: MutableList<() -> List<HttpClientDynamicVariableDescription>>,
  ) : VariableBuilder {

    fun lazyDeclaredVariables(buildVariables: VariableBuilder.() -> Unit) {
      // The lambda is only stored here; the builder block runs later, when the collection invokes
      // the provider.
      lazyVariablesProviders.add {
        val variables = mutableListOf<HttpClientDynamicVariableDescription>()
        // The block sees this builder only as VariableBuilder, so it cannot register further
        // providers, and the empty provider list is discarded.
        val builder = FullVariableBuilder(variables, mutableListOf())

        builder.buildVariables()
        variables
      }
    }

    override infix fun String.computedAs(value: HttpClientDynamicVariableValue) {
      collection.add(HttpClientDynamicVariableDescription(this, value))
    }

    override infix fun Pair<String, HttpClientDynamicVariableDescription.Position>.computedAs(value: HttpClientDynamicVariableValue) {
      collection.add(HttpClientDynamicVariableDescription(this.first, value, this.second))
    }

    /**
     * This only pairs the name with a position, so `"x" onlyIn p computedAs v` reaches the Pair
     * overload of computedAs.
     */
    override infix fun String.onlyIn(position: HttpClientDynamicVariableDescription.Position): Pair<String, HttpClientDynamicVariableDescription.Position> {
      return this to position
    }

  }

  interface VariableBuilder {

    infix fun String.computedAs(value: HttpClientDynamicVariableValue)
    infix fun Pair<String, HttpClientDynamicVariableDescription.Position>.computedAs(value: HttpClientDynamicVariableValue)

    infix fun String.onlyIn(position: HttpClientDynamicVariableDescription.Position): Pair<String, HttpClientDynamicVariableDescription.Position>
  }
}
