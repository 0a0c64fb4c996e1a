package com.intellij.indexing.shared.download

/**
 * How a kind of shared indexes shows on the settings page; CustomBuilt: its configurable builds its own section.
 */
enum class SharedIndexConfigurableMode {
  CustomBuilt
}
