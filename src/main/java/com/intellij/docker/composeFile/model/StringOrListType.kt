package com.intellij.docker.composeFile.model

import org.jetbrains.yaml.meta.model.YamlScalarType

/**
 * A string given either as one scalar or as a list of scalars, as compose allows for commands and
 * entrypoints.
 */
open class StringOrListType(typeName: String) : YamlScalarType(typeName)
