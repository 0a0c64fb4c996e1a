/*
 * Supplies the notification panel shown above HTTP request files. Files of any other type get no
 * panel. For a matching file it returns a callback that builds one panel per editor, choosing the
 * panel version by a registry flag. Each panel gets its own what's-new property, made by a factory
 * fetched once per collection call.
 */
package com.intellij.httpClient.http.request.notification;

import com.intellij.httpClient.http.request.HttpRequestFileType;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.observable.properties.AtomicProperty;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationProvider;

import java.util.function.Function;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpClientNotificationPanelProvider implements EditorNotificationProvider, DumbAware {

  @Override
  public @Nullable Function<? super @NotNull FileEditor, ? extends @Nullable JComponent> collectNotificationData(@NotNull Project project,
                                                                                                                 @NotNull VirtualFile virtualFile) {
    if (!FileTypeRegistry.getInstance().isFileOfType(virtualFile, HttpRequestFileType.INSTANCE)) {
      return null;
    }

    // The factory is fetched outside the lambda, so every editor served by this returned callback
    // uses the same factory instance.
    HttpClientWhatsNeededPropertyFactory whatsNewNeededPropertyFactory = HttpClientNotificationWhatsNewService.getWhatsNewNeededPropertyFactory$ide_plugins();
    return fileEditor -> {
      AtomicProperty<Boolean> whatsNewNeededProperty = whatsNewNeededPropertyFactory.create(fileEditor);
      // The flag is read each time a panel is built, not when data is collected, so changing it
      // only affects panels created afterwards.
      return isToolbarV2Enabled()
             ? new HttpClientNotificationPanelV2(virtualFile, fileEditor, whatsNewNeededProperty)
             : new HttpClientNotificationPanelV1(virtualFile, fileEditor, whatsNewNeededProperty);
    };
  }

  public static boolean isToolbarV2Enabled() {
    return Registry.is("http.client.toolbar.v2");
  }
}
