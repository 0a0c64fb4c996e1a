package com.intellij.docker.utils

/**
 * A helper tool that a connection needs (minikube, colima, ssh, wsl) is missing or failed; the message is shown to the user.
 */
class ExternalToolException(message: String?, cause: Throwable? = null) : Exception(message, cause)
