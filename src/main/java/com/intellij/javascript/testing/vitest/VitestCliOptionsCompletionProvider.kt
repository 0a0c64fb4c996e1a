/*
 * Offers Vitest command-line flags as completion items in a text field. Each item is one flag from
 * `cliOptions`, expanded by `toCliOptionFlags`. The item's parameter placeholder and help text are
 * shown next to it.
 */
package com.intellij.javascript.testing.vitest

import com.intellij.ui.TextFieldWithAutoCompletionListProvider
import icons.JavaScriptLanguageIcons
import javax.swing.Icon

class VitestCliOptionsCompletionProvider :
  TextFieldWithAutoCompletionListProvider<CliOptionFlag>(toCliOptionFlags(cliOptions)) {
  override fun getLookupString(item: CliOptionFlag): String = item.flag

  /**
   * For "--root" this shows "<path>". For a flag whose option has no parameter, such as "--ui",
   * the null shows no tail.
   */
  override fun getTailText(item: CliOptionFlag): String? = item.option.param

  override fun getTypeText(item: CliOptionFlag): String = item.description()

  override fun getIcon(item: CliOptionFlag): Icon = JavaScriptLanguageIcons.Testing.Vitest.Vitest
}
