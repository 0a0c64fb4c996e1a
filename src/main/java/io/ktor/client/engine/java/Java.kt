package io.ktor.client.engine.java

import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.HttpClientEngineFactory

/**
 * [HttpClientEngineFactory] using JDK.
 */
public object Java : HttpClientEngineFactory<JavaHttpConfig> {

    /**
     * Creates a [JavaHttpEngine] instance with provided [block] applied to [JavaHttpConfig].
     */
    override fun create(block: JavaHttpConfig.() -> Unit): HttpClientEngine {
        // The block runs on a fresh config before the engine is built, so every call gets its own
        // settings.
        val config = JavaHttpConfig().apply(block)

        return JavaHttpEngine(config)
    }
}
