// Stand-in for the host platform's port-binding properties: the local and target port of a resolved binding.
@file:JvmName("ResolvedPortBindingKt")

package com.intellij.execution.target

val ResolvedPortBinding.localPort: Int get() = localEndpoint.port

val ResolvedPortBinding.targetPort: Int get() = targetEndpoint.port
