package com.intellij.docker.deployment.ui.compose;

import com.intellij.docker.agent.util.DockerComposeUtilsKt;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The compose files of a run configuration or target, shown as "base.yml;override.yml": the first is the base file,
 * each later one overrides the earlier ones.
 */
public class DockerComposeFilesTextField extends TextFieldWithBrowseButton {
  private static final String SEPARATOR = ";";
  private final List<ChangeListener> myListeners = new ArrayList<>();
  private boolean mySetting;

  public DockerComposeFilesTextField(@NotNull Project project, @Nullable String browseDialogTitle) {
    super(browseDialogTitle);
    getTextField().getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        fireChanged();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        fireChanged();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        fireChanged();
      }
    });
  }

  public @NotNull List<String> getConfigurationFiles() {
    List<String> files = new ArrayList<>();
    for (String file : getText().split(SEPARATOR)) {
      if (!file.isBlank()) files.add(file.trim());
    }
    return files;
  }

  /** Told once of the new files, not of the text's removal and insertion in between. */
  public void setConfigurationFiles(@NotNull List<String> files) {
    mySetting = true;
    try {
      setText(StringUtil.join(files, SEPARATOR));
    }
    finally {
      mySetting = false;
    }
    fireChanged();
  }

  /**
   * Fills the field with the compose file found in [baseDir] (docker-compose.yml, else docker-compose.yaml) and its
   * override file next to it; leaves the field as it is when the folder has none.
   */
  public void initComposeFilePaths(@NotNull String baseDir) {
    try {
      List<String> files = new ArrayList<>();
      for (Path path : DockerComposeUtilsKt.findDockerComposeConfigurationFiles(baseDir)) {
        files.add(path.toString());
      }
      setConfigurationFiles(files);
    }
    catch (FileNotFoundException ignored) {
    }
  }

  /** Told of each change of the files. */
  public void addChangeListener(@NotNull ChangeListener listener) {
    myListeners.add(listener);
  }

  private void fireChanged() {
    if (mySetting) return;
    for (ChangeListener listener : myListeners) {
      listener.stateChanged(new ChangeEvent(this));
    }
  }
}
