package com.intellij.httpClient.http.request.environment.json

import com.intellij.json.psi.JsonValue
import org.jetbrains.annotations.Nls
import kotlin.reflect.KClass

/**
 * A property of an environment JSON object: its name, the value types it accepts (the first that
 * matches wins) and the error shown when the value has none of them.
 */
class ConfigurationProperty<T : JsonValue>(
    val propertyName: String,
    @Nls val errorDescription: String,
    vararg val valueTypes: KClass<out T>
)
