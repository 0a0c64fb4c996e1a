// Stand-in for the host platform's inlay hints ChangeListener: told when a provider's settings panel changes a setting.
package com.intellij.codeInsight.hints

interface ChangeListener {
  fun settingsChanged()
}
