/*
 * Holds the example server variable name shared with the provider.
 */
@file:JvmName("HttpClientDynamicVariablesFromIdeProviderKt")

package com.intellij.httpClient.http.request.dynamicVariables.ide

const val EXAMPLE_SERVER_VARIABLE: String = "exampleServer"
