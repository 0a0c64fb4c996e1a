/*
 * Adapts Git update log properties for the summary date filter. Property access, listener
 * registration and recent-filter history go straight to the wrapped object. Filter values are held
 * in this object instead, so choosing a date here leaves the wrapped properties' saved filters
 * untouched. The EDT-annotated methods forward calls that carry the same threading requirement.
 */
package com.intellij.ml.llm.vcs.summary

import com.intellij.openapi.Disposable
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.vcs.log.VcsLogFilterCollection
import com.intellij.vcs.log.impl.MainVcsLogUiProperties
import com.intellij.vcs.log.impl.VcsLogUiProperties

import git4idea.update.GitUpdateProjectInfoLogProperties

import org.jetbrains.annotations.NonNls

class GenerateCommitSummaryDateLogProperties(
  mainProperties: GitUpdateProjectInfoLogProperties
) : MainVcsLogUiProperties {

  private val delegate: GitUpdateProjectInfoLogProperties = mainProperties

  /**
   * Holds the last values saved for the date filter. It is null until saveFilterValues stores a
   * list, and saving null clears it again.
   */
  var dateFilter: List<String>? = null

  @RequiresEdt
  override fun addChangeListener(listener: VcsLogUiProperties.PropertiesChangeListener) {
    delegate.addChangeListener(listener)
  }

  @RequiresEdt
  override fun addChangeListener(listener: VcsLogUiProperties.PropertiesChangeListener, disposable: Disposable) {
    delegate.addChangeListener(listener, disposable)
  }

  override fun addRecentlyFilteredGroup(groupName: @NonNls String, values: Collection<String>) {
    delegate.addRecentlyFilteredGroup(groupName, values)
  }

  override fun <T : Any?> exists(property: VcsLogUiProperties.VcsLogUiProperty<T>): Boolean {
    return delegate.exists(property)
  }

  @RequiresEdt
  override fun <T : Any> get(property: VcsLogUiProperties.VcsLogUiProperty<T>): T {
    return delegate.get(property)
  }

  override fun getRecentlyFilteredGroups(groupName: @NonNls String): List<List<String>> {
    return delegate.getRecentlyFilteredGroups(groupName)
  }

  @RequiresEdt
  override fun removeChangeListener(listener: VcsLogUiProperties.PropertiesChangeListener) {
    delegate.removeChangeListener(listener)
  }

  @RequiresEdt
  override fun <T : Any> set(property: VcsLogUiProperties.VcsLogUiProperty<T>, value: T) {
    delegate.set(property, value)
  }

  // Only the date filter is kept here; other filters are not stored.
  override fun getFilterValues(filterName: String): List<String>? {
    // Names are compared as strings. For example, asking with DATE_FILTER's name returns
    // dateFilter, which may still be null, and any other name gets null.
    return if (filterName == VcsLogFilterCollection.DATE_FILTER.name) {
      dateFilter
    }
    else null
  }

  override fun saveFilterValues(filterName: String, values: List<String>?) {
    if (filterName == VcsLogFilterCollection.DATE_FILTER.name) dateFilter = values
  }


}
