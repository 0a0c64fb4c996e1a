/*
 * Defines the "DIFF" diagram type and wires its parts together. Each instance keeps its own
 * element manager. The node content manager, VFS resolver, color manager and extras are fetched as
 * application services on each call, and there is no visibility filtering and no relationship
 * manager. The package-private constructor throws ExtensionNotApplicableException on WebStorm,
 * while INSTANCE skips that check so it can always be created. createDataModel chooses the root
 * element and change list for a DiffUmlDataModel, preferring values stored on the current editor
 * file.
 */
package com.intellij.uml.diff;

import com.intellij.diagram.DiagramColorManager;
import com.intellij.diagram.DiagramDataKeys;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramRelationshipManager;
import com.intellij.diagram.DiagramVisibilityManager;
import com.intellij.diagram.EmptyDiagramVisibilityManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionNotApplicableException;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vcs.changes.LocalChangeList;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.uml.utils.DiagramBundle;
import com.intellij.util.PlatformUtils;

import org.intellij.lang.annotations.Pattern;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DiffUmlProvider extends DiagramProvider<UmlDiffElement> implements DumbAware {

  /**
   * Built with the applicability check off, so loading this class never throws, even on WebStorm.
   */
  public static final DiffUmlProvider INSTANCE = new DiffUmlProvider(false);
  
  private static final String ID = "DIFF";

  private final DiffUmlElementManager myElementManager;

  public static final String SHOW_CHANGES = "$SHOW_CHANGES$";
  /**
   * User-data key for a LocalChangeList attached to an editor's virtual file. createDataModel
   * reads it back from that file.
   */
  static final Key<LocalChangeList> CHANGE_LIST = Key.create("CHANGE_LIST");

  DiffUmlProvider() {
    this(true);
  }

  private DiffUmlProvider(boolean checkApplicability) {
    // Throwing ExtensionNotApplicableException here stops this instance from being created
    // whenever checkApplicability is true on WebStorm.
    if (checkApplicability && PlatformUtils.isWebStorm()) throw ExtensionNotApplicableException.create();
    myElementManager = new DiffUmlElementManager();
  }

  @Pattern("[a-zA-Z0-9_-]*")
  @Override
  public @NotNull String getID() {
    return ID;
  }

  @Override
  public @NotNull DiagramVisibilityManager createVisibilityManager() {
    return EmptyDiagramVisibilityManager.INSTANCE;
  }

  @Override
  public @NotNull DiagramNodeContentManager getNodeContentManager() {
    // Returns the shared application service, while createNodeContentManager below builds a fresh
    // DiffUmlCategoryManager on every call.
    return ApplicationManager.getApplication().getService(DiffUmlCategoryManager.class);
  }

  @Override
  public @NotNull DiagramNodeContentManager createNodeContentManager() {
    return new DiffUmlCategoryManager();
  }

  @Override
  public @NotNull DiffUmlElementManager getElementManager() {
    return myElementManager;
  }

  @Override
  public @NotNull DiffUmlVfsResolver getVfsResolver() {
    return ApplicationManager.getApplication().getService(DiffUmlVfsResolver.class);
  }

  @Override
  public @NotNull DiagramRelationshipManager getRelationshipManager() {
    return DiagramRelationshipManager.NO_RELATIONSHIP_MANAGER;
  }

  @Override
  public @NotNull
  String getPresentableName() {
    return DiagramBundle.message("diff.presentable.name");
  }

  @Override
  public @NotNull DiffUmlDataModel createDataModel(final @NotNull Project project, final @Nullable UmlDiffElement o,
                                                   final @Nullable VirtualFile currentEditorFile,
                                                   final @NotNull DiagramPresentationModel presentationModel) {
    // With an editor file, both the root element and the change list come from its user data, and
    // the argument o is ignored. For example, if ORIGINAL_ELEMENT holds element E, the model gets
    // E even when o is different. Without an editor file, o is used and the change list is null.
    // Anything stored under ORIGINAL_ELEMENT that is not a UmlDiffElement makes this cast throw
    // ClassCastException.
    return new DiffUmlDataModel(project, currentEditorFile == null ? o : (UmlDiffElement)currentEditorFile.getUserData(DiagramDataKeys.ORIGINAL_ELEMENT),
                                currentEditorFile == null ? null : currentEditorFile.getUserData(CHANGE_LIST));
  }

  @Override
  public @NotNull DiagramColorManager getColorManager() {
    return ApplicationManager.getApplication().getService(DiffUmlColorManager.class);
  }

  @Override
  public @NotNull DiffUmlExtras getExtras() {
    return ApplicationManager.getApplication().getService(DiffUmlExtras.class);
  }
}
