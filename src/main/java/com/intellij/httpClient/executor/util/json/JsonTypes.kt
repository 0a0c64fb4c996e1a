package com.intellij.httpClient.executor.util.json

/**
 * The JSON tree the executors read server messages with: the JSON plug-in's syntax tree.
 */
typealias JsonObject = com.intellij.json.psi.JsonObject

typealias JsonStringLiteral = com.intellij.json.psi.JsonStringLiteral
