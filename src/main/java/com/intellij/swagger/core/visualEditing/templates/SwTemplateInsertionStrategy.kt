package com.intellij.swagger.core.visualEditing.templates

/**
 * Where a language adapter puts the template text ([templateStartOffset]), and whether the text needs reformatting after
 * insertion ([reformatAfterInsertion]: JSON text is inserted as written, YAML text comes indented).
 */
open class SwTemplateInsertionStrategy(val templateStartOffset: Int, val reformatAfterInsertion: Boolean)
