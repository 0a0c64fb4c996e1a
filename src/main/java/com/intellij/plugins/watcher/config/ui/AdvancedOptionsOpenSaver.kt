package com.intellij.plugins.watcher.config.ui

import com.intellij.ide.util.PropertiesComponent

// Remembers whether the advanced options group was left expanded.
object AdvancedOptionsOpenSaver : (Boolean) -> Unit {
  override fun invoke(it: Boolean) {
    // This key must stay equal to ADVANCED_OPTIONS_OPEN_KEY, or the saved state is never read
    // back.
    PropertiesComponent.getInstance().setValue("NewWatcherDialog.advanced.open", it)
  }
}
