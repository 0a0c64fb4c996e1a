package com.intellij.swagger.core.model.api

/**
 * A property of a schema.
 */
interface SwProperty : SwPropertiesOwner
