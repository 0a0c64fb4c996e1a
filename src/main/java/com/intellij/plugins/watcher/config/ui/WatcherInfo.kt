/*
 * Pairs a watcher's options with its enabled flag, name and level, and checks their consistency on
 * construction.
 */
package com.intellij.plugins.watcher.config.ui

import com.intellij.plugins.watcher.BackgroundTaskBundle
import com.intellij.plugins.watcher.model.TaskOptions
import java.util.function.Supplier

data class WatcherInfo(var enabled: Boolean, var watcher: TaskOptions?, var watcherName: String, var level: WatcherLevel) {

  enum class WatcherLevel(private val myDisplayNameSupplier: Supplier<String>) {
    Project(BackgroundTaskBundle.messagePointer("file.watcher.level.project")),
    Global(BackgroundTaskBundle.messagePointer("file.watcher.level.global"));

    fun getDisplayName(): String = myDisplayNameSupplier.get()
  }

  init {
    // Checked only with JVM assertions on: a null watcher requires Global level, otherwise
    // watcherName must equal watcher.name.
    if (watcher == null) assert(level == WatcherLevel.Global) else assert(watcherName == watcher?.name)
  }
}
