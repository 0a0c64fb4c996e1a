// Stand-in for the host platform's Kotlin service accessors: service<T>(), project.service<T>(), serviceOrNull, serviceAsync.
package com.intellij.openapi.components

import com.intellij.openapi.application.ApplicationManager

inline fun <reified T : Any> service(): T = ApplicationManager.getApplication().service()

inline fun <reified T : Any> serviceOrNull(): T? = ApplicationManager.getApplication().getService(T::class.java)

inline fun <reified T : Any> serviceIfCreated(): T? = ApplicationManager.getApplication().getServiceIfCreated(T::class.java)

inline fun <reified T : Any> ComponentManager.service(): T =
  getService(T::class.java) ?: throw IllegalStateException("Cannot find service ${T::class.java.name}")

inline fun <reified T : Any> ComponentManager.serviceOrNull(): T? = getService(T::class.java)

inline fun <reified T : Any> ComponentManager.serviceIfCreated(): T? = getServiceIfCreated(T::class.java)

/**
 * Looks the service up at once without suspending; in the platform this call can suspend while the
 * service is created.
 */
suspend inline fun <reified T : Any> serviceAsync(): T = service()

suspend inline fun <reified T : Any> ComponentManager.serviceAsync(): T = service()
