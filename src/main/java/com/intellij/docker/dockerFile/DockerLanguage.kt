package com.intellij.docker.dockerFile

import com.intellij.lang.Language

/**
 * The Dockerfile language; Java callers reach it as DockerLanguage.INSTANCE.
 */
object DockerLanguage : Language("Dockerfile")
