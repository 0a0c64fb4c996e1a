package com.intellij.swagger.core.hub

import com.intellij.openapi.project.Project

/**
 * A search of the hub's registry: the text to look for, whose APIs, which state and visibility,
 * the order and the page.
 */
data class HubRequest(
  val project: Project?,
  val searchedValue: String = "",
  val owner: String? = null,
  val stateType: StateType = StateType.ALL,
  val visibilityType: VisibilityType = VisibilityType.ALL,
  val sortingAndOrdering: SortingAndOrdering = SortingAndOrdering.NAME_ASCENDING,
  val limit: Int = 50,
  val page: Int = 0,
) {
  enum class StateType(val state: String) {
    ALL("ALL"),
    PUBLISHED("PUBLISHED"),
    UNPUBLISHED("UNPUBLISHED"),
  }

  enum class VisibilityType(val visibility: String) {
    ALL("ALL"),
    PUBLIC("PUBLIC"),
    PRIVATE("PRIVATE"),
  }

  enum class SortingAndOrdering(val sort: String, val order: String) {
    NAME_ASCENDING("NAME", "ASC"),
    NAME_DESCENDING("NAME", "DESC"),
    UPDATED_DESCENDING("UPDATED", "DESC"),
  }
}
