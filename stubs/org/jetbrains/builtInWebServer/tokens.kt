// Stand-in for the built-in web server's request tokens: a token a request to the IDE's own server carries to be let in.
@file:JvmName("BuiltInWebServerTokens")
package org.jetbrains.builtInWebServer

import java.util.UUID

private val tokens = java.util.concurrent.ConcurrentHashMap.newKeySet<String>()

/** A new token the built-in server accepts. */
fun acquireToken(): String = UUID.randomUUID().toString().also { tokens.add(it) }

