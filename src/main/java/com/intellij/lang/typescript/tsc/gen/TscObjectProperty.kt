/*
 * Marker interface that bounds the property enums of factories and builders.
 */
package com.intellij.lang.typescript.tsc.gen

interface TscObjectProperty
