package com.intellij.docker.composeFile.dsl

/**
 * Keeps nested model builders from calling the outer builders' functions implicitly.
 */
@DslMarker
annotation class YamlModelDsl
