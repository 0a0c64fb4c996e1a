package com.intellij.lang.javascript.psi.jsdoc

/**
 * Extension that declares JSDoc tags of a framework or tool, registered through JSDocCustomTags.EP_NAME.
 */
interface JSDocCustomTagsHandler {
  val customTagsDefinitions: List<JSDocTagDefinition>
}
