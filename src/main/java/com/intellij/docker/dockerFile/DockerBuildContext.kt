package com.intellij.docker.dockerFile

/**
 * What a build stage leaves for a stage built on it: its WORKDIR and its ARG and ENV values.
 */
internal data class DockerBuildContext(val workingDir: String,
                                       val contextArgs: Map<String, String>,
                                       val contextEnv: Map<String, String>)
