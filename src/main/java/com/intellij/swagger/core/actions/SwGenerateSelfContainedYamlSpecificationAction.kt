package com.intellij.swagger.core.actions

/**
 * Exports the specification, its references inlined, as YAML.
 */
class SwGenerateSelfContainedYamlSpecificationAction : SwGenerateSelfContainedSpecificationAction(preferJsonOverYaml = false)
