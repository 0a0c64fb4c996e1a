package com.intellij.docker.remoteRunRuntime

import com.intellij.remoteServer.util.ServerRuntimeException

// The engine's failures as RemoteDockerRuntimeUtil.executeAgentTask tells them by their message.

class WrappedNotFoundException(message: String) : ServerRuntimeException(message)

class WrappedInternalServerErrorException(message: String) : ServerRuntimeException(message)

class WrappedNotModifiedException(message: String) : ServerRuntimeException(message)

class WrappedConflictException(message: String) : ServerRuntimeException(message)
