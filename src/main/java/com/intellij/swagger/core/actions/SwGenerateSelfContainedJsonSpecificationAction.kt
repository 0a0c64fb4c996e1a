package com.intellij.swagger.core.actions

/**
 * Exports the specification, its references inlined, as JSON.
 */
class SwGenerateSelfContainedJsonSpecificationAction : SwGenerateSelfContainedSpecificationAction(preferJsonOverYaml = true)
