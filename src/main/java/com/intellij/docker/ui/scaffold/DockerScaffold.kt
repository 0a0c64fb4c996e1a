package com.intellij.docker.ui.scaffold

/**
 * Marks the scaffold builders, so that a nested builder block cannot call the members of an outer one by accident.
 */
@DslMarker
annotation class DockerScaffold
