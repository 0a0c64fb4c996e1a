// Stand-in for the host platform's CodeVisionGroupSettingProvider: the name and description of a group of code vision lenses in the settings.
package com.intellij.codeInsight.codeVision.settings

interface CodeVisionGroupSettingProvider {
  val groupId: String

  val groupName: String

  val description: String
}
