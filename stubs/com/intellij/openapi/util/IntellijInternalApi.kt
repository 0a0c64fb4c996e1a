// Stand-in for the host platform's @IntellijInternalApi: marks API internal to the host.
package com.intellij.openapi.util

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.CONSTRUCTOR, AnnotationTarget.TYPEALIAS)
annotation class IntellijInternalApi
