package com.intellij.plugins.watcher.config.ui

/**
 * This must match the literal written by AdvancedOptionsOpenSaver.
 */
private const val ADVANCED_OPTIONS_OPEN_KEY = "NewWatcherDialog.advanced.open"
