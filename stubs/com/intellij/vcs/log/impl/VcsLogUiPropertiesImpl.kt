// Stand-in for the version control log's VcsLogUiPropertiesImpl: log view settings kept in a state object (filters by name), recent filters in the application settings.
package com.intellij.vcs.log.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

abstract class VcsLogUiPropertiesImpl<S : VcsLogUiPropertiesImpl.State>(private val appSettings: VcsLogApplicationSettings) : MainVcsLogUiProperties {
  private val listeners = CopyOnWriteArrayList<VcsLogUiProperties.PropertiesChangeListener>()

  abstract var logUiState: S

  @Suppress("UNCHECKED_CAST")
  override fun <T : Any> get(property: VcsLogUiProperties.VcsLogUiProperty<T>): T =
    (logUiState.PROPERTIES[property.name] ?: property.defaultValue) as T ?: throw NoSuchElementException("Unknown property ${property.name}")

  override fun <T : Any> set(property: VcsLogUiProperties.VcsLogUiProperty<T>, value: T) {
    logUiState.PROPERTIES[property.name] = value
    listeners.forEach { it.onPropertyChanged(property) }
  }

  override fun <T : Any?> exists(property: VcsLogUiProperties.VcsLogUiProperty<T>): Boolean = logUiState.PROPERTIES.containsKey(property.name)

  override fun getFilterValues(filterName: String): List<String>? = logUiState.FILTERS[filterName]

  override fun saveFilterValues(filterName: String, values: List<String>?) {
    if (values == null) logUiState.FILTERS.remove(filterName) else logUiState.FILTERS[filterName] = values
  }

  override fun addRecentlyFilteredGroup(filterName: String, values: Collection<String>) = appSettings.addRecentlyFilteredGroup(filterName, values)

  override fun getRecentlyFilteredGroups(filterName: String): List<List<String>> = appSettings.getRecentlyFilteredGroups(filterName)

  override fun addChangeListener(listener: VcsLogUiProperties.PropertiesChangeListener) {
    listeners.add(listener)
  }

  override fun addChangeListener(listener: VcsLogUiProperties.PropertiesChangeListener, parent: Disposable) {
    listeners.add(listener)
    Disposer.register(parent, Disposable { listeners.remove(listener) })
  }

  override fun removeChangeListener(listener: VcsLogUiProperties.PropertiesChangeListener) {
    listeners.remove(listener)
  }

  open class State {
    @JvmField
    var FILTERS: MutableMap<String, List<String>> = HashMap()

    @JvmField
    var PROPERTIES: MutableMap<String, Any> = HashMap()
  }
}
