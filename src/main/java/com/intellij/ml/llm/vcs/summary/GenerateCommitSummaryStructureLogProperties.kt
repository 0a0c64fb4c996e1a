/*
 * Log UI properties that remember only the structure filter, held in this object's memory. Every
 * other filter name reads as null and its saves are ignored. All remaining MainVcsLogUiProperties
 * calls delegate to the shared git update properties.
 */
package com.intellij.ml.llm.vcs.summary

import com.intellij.vcs.log.VcsLogFilterCollection
import com.intellij.vcs.log.impl.MainVcsLogUiProperties
import git4idea.update.GitUpdateProjectInfoLogProperties

class GenerateCommitSummaryStructureLogProperties(private val mainProperties: GitUpdateProjectInfoLogProperties) :
  MainVcsLogUiProperties by mainProperties {
  /**
   * Null means no structure filter is set, which is also the starting value.
   */
  var structureFilter: List<String>? = null
  override fun getFilterValues(filterName: String): List<String>? =
    if (filterName == VcsLogFilterCollection.STRUCTURE_FILTER.name) {
      structureFilter
    }
    else {
      null
    }

  override fun saveFilterValues(filterName: String, values: List<String>?) {
    if (filterName == VcsLogFilterCollection.STRUCTURE_FILTER.name) {
      structureFilter = values
    }
  }
}
