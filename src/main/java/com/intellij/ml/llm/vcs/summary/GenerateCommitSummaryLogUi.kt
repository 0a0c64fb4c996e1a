/*
 * Opens a new VCS log tab, named by the current date and time, whose filters start from a supplied
 * filter collection. The public createLogUi first checks that the project log manager exists. It
 * then hands VcsLogContentUtil a factory that builds the UI when the tab is created. The factory
 * gives each UI a fresh random id and wraps the project's GitUpdateProjectInfoLogProperties in
 * MyProperties. MyProperties answers filter queries from the passed collection first, then from
 * values saved in that tab, and for path filters from the shared properties.
 */
package com.intellij.ml.llm.vcs.summary

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.ui.content.TabGroupId
import com.intellij.util.text.DateFormatUtil
import com.intellij.vcs.log.VcsLogFilterCollection
import com.intellij.vcs.log.VcsLogFilterCollection.DATE_FILTER
import com.intellij.vcs.log.VcsLogFilterCollection.HASH_FILTER
import com.intellij.vcs.log.VcsLogFilterCollection.RANGE_FILTER
import com.intellij.vcs.log.VcsLogFilterCollection.ROOT_FILTER
import com.intellij.vcs.log.VcsLogFilterCollection.STRUCTURE_FILTER
import com.intellij.vcs.log.VcsLogFilterCollection.USER_FILTER
import com.intellij.vcs.log.data.VcsLogData
import com.intellij.vcs.log.impl.MainVcsLogUiProperties
import com.intellij.vcs.log.impl.VcsLogContentUtil
import com.intellij.vcs.log.impl.VcsLogManager
import com.intellij.vcs.log.impl.VcsProjectLog
import com.intellij.vcs.log.ui.MainVcsLogUi
import com.intellij.vcs.log.ui.VcsLogColorManager
import com.intellij.vcs.log.ui.VcsLogUiImpl
import com.intellij.vcs.log.ui.filter.VcsLogClassicFilterUi
import com.intellij.vcs.log.visible.VcsLogFiltererImpl
import com.intellij.vcs.log.visible.VisiblePackRefresherImpl
import git4idea.update.GitUpdateProjectInfoLogProperties
import java.util.UUID

object GenerateCommitSummaryLogUi {
  fun createLogUi(project: Project,
                  select: Boolean,
                  filterCollection: VcsLogFilterCollection,
                  tabGroupId: TabGroupId) {
    val projectLog = VcsProjectLog.getInstance(project)
    val logManager = projectLog.logManager
    // With no log manager nothing is opened, and the "not available" message appears only when the
    // caller asked for the tab to be selected.
    if (logManager == null) {
      if (select) {
        VcsLogContentUtil.showLogIsNotAvailableMessage(project)
      }
      return
    }

    createLogUi(project, logManager, MyLogUiFactory(logManager.colorManager, filterCollection), select, tabGroupId)
  }

  private fun createLogUi(project: Project,
                          logManager: VcsLogManager,
                          logUiFactory: MyLogUiFactory,
                          select: Boolean,
                          tabGroupId: TabGroupId) {
    // The title is computed once per call, so the lambda passed below returns the same string
    // every time it is asked.
    val tabName = DateFormatUtil.formatDateTime(System.currentTimeMillis())
    VcsLogContentUtil.openLogTab(project, logManager, tabGroupId, { tabName }, logUiFactory, select)
  }

  /**
   * The random UUID suffix keeps the id of each created log UI distinct from other tabs.
   */
  private fun generateUpdateTabId() = "git-update-project-info-${UUID.randomUUID()}"

  private open class MyLogUiFactory(val colorManager: VcsLogColorManager,
                                    val filterCollection: VcsLogFilterCollection) : VcsLogManager.VcsLogUiFactory<MainVcsLogUi> {
    override fun createLogUi(project: Project, logData: VcsLogData): MainVcsLogUi {
      val logId = generateUpdateTabId()

      // Filter values saved through this wrapper stay in this instance, while every property it
      // does not override goes to the shared project service.
      val properties = MyProperties(filterCollection, project.service<GitUpdateProjectInfoLogProperties>())

      // The sort type is read through the wrapper, so it comes from the shared properties.
      val refresher = VisiblePackRefresherImpl(
        project, logData, filterCollection, properties.get(MainVcsLogUiProperties.BEK_SORT_TYPE), VcsLogFiltererImpl(logData), logId
      )

      return VcsLogUiImpl(logId, logData, colorManager, properties, refresher, null)
    }
  }

  private class MyProperties(val filterCollection: VcsLogFilterCollection, val mainProperties: GitUpdateProjectInfoLogProperties) :
    MainVcsLogUiProperties by mainProperties {
    /**
     * Holds filter values saved from this tab, keyed by filter name.
     */
    private val filters = mutableMapOf<String, List<String>>()
    private var explicitlyRemovedPathsFilter = false
    /**
     * For range, date, user, hash and structure, a value present in the initial collection always
     * wins, so a saved value is returned only when the collection lacks that filter. The root
     * filter never consults the collection.
     */
    override fun getFilterValues(filterName: String): List<String>? {
      return when (filterName) {
        RANGE_FILTER.name -> {
          filterCollection.get(RANGE_FILTER)?.textPresentation?.toList()
          ?: filters[filterName]
        }
        DATE_FILTER.name -> {
          filterCollection.get(DATE_FILTER)?.let(VcsLogClassicFilterUi.DateFilterModel::getDateValues)
          ?: filters[filterName]
        }
        USER_FILTER.name -> {
          filterCollection.get(USER_FILTER)?.valuesAsText?.toList()
          ?: filters[filterName]
        }
        HASH_FILTER.name -> {
          filterCollection.get(HASH_FILTER)?.hashes?.toList()
          ?: filters[filterName]
        }
        STRUCTURE_FILTER.name -> {
          filterCollection.get(STRUCTURE_FILTER)?.let(VcsLogClassicFilterUi.FileFilterModel::getFilterValues)
          ?: getPathsFilterValues(filterName)
        }
        ROOT_FILTER.name -> {
          getPathsFilterValues(filterName)
        }
        else -> filters[filterName]
      }
    }

    // a paths filter cleared by the user must not fall back to the shared properties
    private fun getPathsFilterValues(filterName: String) =
      if (explicitlyRemovedPathsFilter) {
        null
      }
      else {
        // A value saved in this tab takes precedence over the shared properties.
        filters[filterName] ?: mainProperties.getFilterValues(filterName)
      }

    override fun saveFilterValues(filterName: String, values: List<String>?) {
      if (values != null) {
        filters[filterName] = values
      }
      else {
        filters.remove(filterName)
      }
      if (filterName == STRUCTURE_FILTER.name || filterName == ROOT_FILTER.name) {
        // One flag covers both path filters. For example, saving null for ROOT_FILTER sets it to
        // true, and a later STRUCTURE_FILTER query with no collection value then returns null even
        // if a structure value sits in filters. Saving a non-null value for either filter clears
        // the flag.
        explicitlyRemovedPathsFilter = values == null
      }
    }
  }
}
