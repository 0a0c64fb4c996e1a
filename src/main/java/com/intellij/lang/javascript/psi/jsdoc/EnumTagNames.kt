/*
 * Turns a tag map entry into its key paired with a case-insensitive set of the tag's allowed
 * description values.
 */
package com.intellij.lang.javascript.psi.jsdoc

internal object EnumTagNames : (Map.Entry<String, JSDocBlockTags>) -> Pair<String, Set<CharSequence>> {
  override fun invoke(it: Map.Entry<String, JSDocBlockTags>): Pair<String, Set<CharSequence>> =
    it.key to it.value.descriptionEnum.toCaseInsensitiveCharSequenceSet()
}
