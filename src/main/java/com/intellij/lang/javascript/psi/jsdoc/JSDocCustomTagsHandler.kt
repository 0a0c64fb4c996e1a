package com.intellij.lang.javascript.psi.jsdoc

/**
 * Extension that declares JSDoc tags of a framework or tool, registered through JSDocCustomTags.EP_NAME.
 */
interface JSDocCustomTagsHandler {
  val customTagsDefinitions: List<JSDocTagDefinition>

  /** The documentation text of one of this handler's inline tags; by default the tag as written. */
  fun transformInlineTag(tag: JSDocInlineTag): String = tag.text
}
