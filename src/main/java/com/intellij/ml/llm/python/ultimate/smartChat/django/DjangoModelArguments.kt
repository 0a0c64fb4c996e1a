package com.intellij.ml.llm.python.ultimate.smartChat.django

import kotlinx.serialization.Serializable

/**
 * The property name modelName must match the JSON key in the serialized arguments.
 */
@Serializable
data class DjangoModelArguments(val modelName: String)
