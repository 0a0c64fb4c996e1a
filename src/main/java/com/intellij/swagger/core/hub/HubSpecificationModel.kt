package com.intellij.swagger.core.hub

import com.intellij.swagger.core.SwSpecificationType

/**
 * An API found on the hub, as the settings page lists it.
 */
data class HubSpecificationModel(
  val name: String,
  val description: String,
  val url: String,
  val isPrivate: Boolean,
  val isPublished: Boolean,
  val owner: String?,
  val specificationType: SwSpecificationType?,
)
