package com.intellij.ml.llm.core.grazieAPI

import com.intellij.openapi.util.registry.Registry

/**
 * Whether requests go to the staging AI service instead of the production one; read on each use.
 */
val grazieIsStaging: Boolean
  get() = Registry.`is`("llm.grazie.staging", false)
