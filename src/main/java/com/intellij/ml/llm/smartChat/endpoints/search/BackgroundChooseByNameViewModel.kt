package com.intellij.ml.llm.smartChat.endpoints.search

import com.intellij.ide.util.gotoByName.ChooseByNameModel
import com.intellij.ide.util.gotoByName.ChooseByNameViewModel
import com.intellij.openapi.project.Project

/**
 * The view model of a go-to search run without a popup.
 */
class BackgroundChooseByNameViewModel(private val project: Project, private val model: ChooseByNameModel) : ChooseByNameViewModel {
  override fun getProject(): Project = project

  override fun getModel(): ChooseByNameModel = model
}
