/*
 * Builds the new-file dialog that offers five specification kinds, pairing each localized label
 * and icon with the name of a file template: OpenAPI in YAML or JSON, Swagger in YAML or JSON, and
 * AsyncAPI in YAML. The inherited create-from-template flow shows this dialog and creates the file
 * from the template of the chosen kind. Being DumbAware, the action stays usable while indexing
 * runs.
 */
package com.intellij.swagger.core.actions

import com.intellij.icons.AllIcons
import com.intellij.ide.actions.CreateFileFromTemplateAction
import com.intellij.ide.actions.CreateFileFromTemplateDialog
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.SwaggerCoreIcons
import icons.MicroservicesIcons

class CreateOpenapiSpecificationFromTemplateAction : CreateFileFromTemplateAction(), DumbAware {

  override fun buildDialog(project: Project, directory: PsiDirectory, builder: CreateFileFromTemplateDialog.Builder) {
    builder
      .setTitle(SwaggerBundle.message("actions.create.specification.popup.title"))
      .addKind(SwaggerBundle.message("specification.openapi.yaml.title"), MicroservicesIcons.Oas.Openapi, "OpenAPI.yaml")
      .addKind(SwaggerBundle.message("specification.openapi.json.title"), MicroservicesIcons.Oas.Openapi, "OpenAPI.json")
      .addKind(SwaggerBundle.message("specification.swagger.yaml.title"), SwaggerCoreIcons.Swagger, "Swagger.yaml")
      .addKind(SwaggerBundle.message("specification.swagger.json.title"), SwaggerCoreIcons.Swagger, "Swagger.json")
      .addKind(SwaggerBundle.message("specification.asyncapi.yaml.title"), AllIcons.Nodes.Deploy, "AsyncAPI.yaml")
  }

  /**
   * The returned label embeds only the name the user typed, so the directory and template name
   * never change it.
   */
  override fun getActionName(directory: PsiDirectory?, newName: String, templateName: String?): String =
    SwaggerBundle.message("actions.create.specification.name.0", newName)
}
