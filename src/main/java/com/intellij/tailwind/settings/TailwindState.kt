/*
 * Holds the persisted configuration text, starting from the default JSON.
 */
package com.intellij.tailwind.settings

class TailwindState {
  var lspConfiguration: String = TailwindSettings.DEFAULT_CONFIGURATION
}
