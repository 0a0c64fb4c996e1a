/*
 * Holds the resource path of the Cypress runner's message bundle, used by the bundle object and
 * its PropertyKey annotations.
 */
@file:JvmName("AquaRunnersCypressBundleKt")

package com.intellij.aqua.runners.cypress

const val PATH_TO_BUNDLE: String = "messages.AquaRunnersCypress"
