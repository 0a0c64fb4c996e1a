// Stand-in for the RPC library's shared logger.
@file:JvmName("RpcLog")
package org.jetbrains.rpc

import com.intellij.openapi.diagnostic.Logger

val LOG: Logger = Logger.getInstance("#org.jetbrains.rpc")
