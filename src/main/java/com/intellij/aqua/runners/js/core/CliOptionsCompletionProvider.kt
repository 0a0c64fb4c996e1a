/*
 * Supplies autocompletion over a fixed list of command-line options: the name is inserted, the
 * parameter shown as tail text, the description as type text, with one icon for every entry.
 */
package com.intellij.aqua.runners.js.core

import com.intellij.ui.TextFieldWithAutoCompletionListProvider
import javax.swing.Icon

class CliOptionsCompletionProvider(cliOptions: List<CliOption>, private val icon: Icon) : TextFieldWithAutoCompletionListProvider<CliOption>(cliOptions) {
  override fun getLookupString(option: CliOption) = option.name
  override fun getTailText(option: CliOption) = option.param
  override fun getTypeText(option: CliOption) = option.description
  override fun getIcon(option: CliOption) = icon
}
