/*
 * Holds the resource bundle path used by the bundle's property-key annotations.
 */
@file:JvmName("AquaRunnersPlaywrightBundleKt")

package com.intellij.aqua.runners.playwright.js

const val BUNDLE: String = "messages.AquaRunnersPlaywright"
