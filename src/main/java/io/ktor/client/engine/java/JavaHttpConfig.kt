package io.ktor.client.engine.java

import io.ktor.client.engine.HttpClientEngineConfig

/**
 * Settings of the [Java] engine: [protocolVersion] and, beyond those of every engine, a hook on the
 * JDK client builder.
 */
public class JavaHttpConfig : HttpClientEngineConfig() {
    public var protocolVersion: java.net.http.HttpClient.Version = java.net.http.HttpClient.Version.HTTP_1_1

    internal var config: java.net.http.HttpClient.Builder.() -> Unit = {}

    public fun config(block: java.net.http.HttpClient.Builder.() -> Unit) {
        val previous = config
        config = { previous(); block() }
    }
}
