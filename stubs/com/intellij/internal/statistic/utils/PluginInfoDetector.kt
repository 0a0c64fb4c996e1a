// Stand-in for the host platform's plug-in detection for usage statistics: classes of this build belong to the bundle
// plug-in, which is reported as a third party.
package com.intellij.internal.statistic.utils

fun getPluginInfo(aClass: Class<*>): PluginInfo = PluginInfo("com.intellij.plugins.bundle", false)
