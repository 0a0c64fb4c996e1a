// Stand-in for the host platform's SettingsKey: the id under which an inlay hints provider keeps its settings.
package com.intellij.codeInsight.hints

data class SettingsKey<T>(val id: String)
