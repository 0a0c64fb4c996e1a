package com.intellij.swagger.core.ui.rest

/**
 * What a preview key stands for: the specification file's path and the location hash of the project it is previewed in.
 */
internal data class SpecData(val specPath: String, val projectHash: String)
