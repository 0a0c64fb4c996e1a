/*
 * Contributes a "new file" action whose creation dialog offers HTTP request files. The dialog gets
 * a localized title and a single kind taken from the HTTP request file type, and the action
 * reports a localized name. Implementing DumbAware keeps the action available while indexes are
 * being built.
 */
package com.intellij.httpClient.http.request.actions;

import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.HttpRequestFileType;
import com.intellij.ide.actions.CreateFileFromTemplateAction;
import com.intellij.ide.actions.CreateFileFromTemplateDialog;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;

import org.jetbrains.annotations.NotNull;

final class NewHttpRequestFileAction extends CreateFileFromTemplateAction implements DumbAware {
  @Override
  protected void buildDialog(@NotNull Project project,
                             @NotNull PsiDirectory directory,
                             CreateFileFromTemplateDialog.Builder builder) {
    builder.setTitle(RestClientBundle.message("http.request.new.file"));
    final HttpRequestFileType fileType = HttpRequestFileType.INSTANCE;
    // The template name is the file type's name joined with its default extension, so the template
    // lookup depends on both values.
    builder.addKind(fileType.getName(), fileType.getIcon(), fileType.getName() + "." + fileType.getDefaultExtension());
  }

  @Override
  protected String getActionName(PsiDirectory directory,
                                @NotNull String newName, String templateName) {
    return RestClientBundle.message("http.request.action.name");
  }
}
