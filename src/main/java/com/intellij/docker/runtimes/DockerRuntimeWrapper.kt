package com.intellij.docker.runtimes

/**
 * A deployed runtime as handed to debug connectors.
 */
class DockerRuntimeWrapper(val runtime: DockerRuntime)
