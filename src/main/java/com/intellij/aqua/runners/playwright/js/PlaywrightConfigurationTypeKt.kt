/*
 * Display name shared by the configuration type and its template configurations.
 */
@file:JvmName("PlaywrightConfigurationTypeKt")

package com.intellij.aqua.runners.playwright.js

const val NAME: String = "Playwright"
