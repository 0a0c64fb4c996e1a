/*
 * Holds the two switches read by the GraphQL plugin banner: a registry flag that turns the
 * promotion on and a persisted flag recording that the user dismissed it.
 */
@file:JvmName("HttpClientGraphQLPluginAdvertisementKt")

package com.intellij.httpClient.graphql.notification

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.util.registry.Registry

private const val GRAPH_QL_PLUGIN_ID: String = "com.intellij.lang.jsgraphql"

val promoteGraphQLPlugin: Boolean
  get() = Registry.`is`("http.client.promote.jsgraphql.plugin")

private const val IGNORE_NOTIFICATION: String = "http.client.graphql.plugin.promote.do.not.show.again"
/**
 * Reads and writes the stored value on each access; an unset key reads as false.
 */
var doNotShowAgain: Boolean
  get() = PropertiesComponent.getInstance().getBoolean(IGNORE_NOTIFICATION)
  set(doNotShow) = PropertiesComponent.getInstance().setValue(IGNORE_NOTIFICATION, doNotShow)
