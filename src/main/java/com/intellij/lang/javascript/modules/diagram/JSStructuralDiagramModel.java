/*
 * Builds the module diagram's nodes and edges by walking breadth-first from the root file through
 * its ES6 import and export declarations. refreshDataModel empties both lists, finds each
 * declaration's target file, and queues each file the first time it is reached. It then makes one
 * UI node per module and one edge per importing and imported pair. The constructor runs
 * refreshDataModel, so the lists are filled as soon as the model exists. The three colour
 * generators keep their key-to-colour maps across refreshes, so a module keeps its colour when the
 * diagram is rebuilt.
 */
package com.intellij.lang.javascript.modules.diagram;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.awt.Color;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The modules a file imports, and theirs in turn: a node for each module file the imports resolve to (the imports of library files
 * are not followed) or for each module name that resolves to no file, and an edge from each module to each module it imports.
 */
final class JSStructuralDiagramModel extends DiagramDataModel<JSStructuralDiagramItem> {
  @Nullable
  private final JSStructuralDiagramItem myRoot;

  private final List<JSStructuralUiNode> myNodes = new ArrayList<>();
  private final List<JSStructuralUiEdge> myEdges = new ArrayList<>();

  // library modules get strong colours, project modules light ones, modules out of scope grays
  private final KeyColorGenerator myColoredGenerator = new KeyColorGenerator(Rainbow.createGenerator(
    group -> group != Rainbow.ColorGroup.gray && group != Rainbow.ColorGroup.grayForDarculaBg, null, false));
  private final KeyColorGenerator myInProjectGenerator = new KeyColorGenerator(Rainbow.createGenerator(
    group -> group != Rainbow.ColorGroup.light_gray, null, true));
  private final KeyColorGenerator myGrayGenerator = new KeyColorGenerator(Rainbow.createGenerator(
    group -> group == Rainbow.ColorGroup.light_gray, null, true));

  JSStructuralDiagramModel(@NotNull Project project, @NotNull JSModulesDiagramProvider provider, @Nullable JSStructuralDiagramItem root) {
    super(project, provider);
    myRoot = root;
    refreshDataModel();
  }

  /**
   * Gives each key a colour of its own, the same one on every call.
   */
  static final class KeyColorGenerator {
    /**
     * Draws one colour from here each time a key is asked for the first time.
     */
    private final Rainbow.ColorGenerator myGenerator;
    private final Map<String, Color> myColors = new HashMap<>();

    KeyColorGenerator(@NotNull Rainbow.ColorGenerator generator) {
      myGenerator = generator;
    }

    @NotNull
    Color generate(@NotNull String key) {
      // The map is never cleared, so a key asked again gets the colour it got before.
      return myColors.computeIfAbsent(key, k -> myGenerator.getColor());
    }
  }

  @NotNull
  KeyColorGenerator getColoredGenerator() {
    return myColoredGenerator;
  }

  @NotNull
  KeyColorGenerator getInProjectGenerator() {
    return myInProjectGenerator;
  }

  @NotNull
  KeyColorGenerator getGrayGenerator() {
    return myGrayGenerator;
  }

  @Override
  public void refreshDataModel() {
    myNodes.clear();
    myEdges.clear();
    SmartPsiElementPointer<PsiFile> rootPointer = myRoot != null ? myRoot.getElementPointer() : null;
    PsiFile rootFile = rootPointer != null ? rootPointer.getElement() : null;
    // With no root file, or a root file that has no virtual file, the node and edge lists stay
    // empty.
    if (rootFile == null || rootFile.getVirtualFile() == null) return;

    // module files by their file, modules that resolve to no file by their name
    Map<Object, ES6ModuleDataNode> modules = new LinkedHashMap<>();
    Deque<PsiFile> queue = new ArrayDeque<>();
    // The root is entered before the loop and every queued file is entered before it is queued, so
    // the lookup at the top of the loop always finds a node.
    modules.put(rootFile.getVirtualFile(), createFileNode(rootFile));
    queue.add(rootFile);
    while (!queue.isEmpty()) {
      PsiFile file = queue.poll();
      ES6ModuleDataNode node = modules.get(file.getVirtualFile());
      // Marked when polled, before the library check, so library files that are reached count as
      // in scope even though their imports are not read.
      node.inScope();
      if (JSLibraryUtil.isProbableLibraryFile(file.getVirtualFile())) continue;
      for (ES6ImportExportDeclaration declaration : PsiTreeUtil.findChildrenOfType(file, ES6ImportExportDeclaration.class)) {
        ES6FromClause fromClause = declaration.getFromClause();
        String referenceText = fromClause != null ? fromClause.getReferenceText() : null;
        if (referenceText == null) continue;
        String specifier = StringUtil.unquoteString(referenceText);
        // The first PsiFile among the resolved elements is taken as the target.
        PsiFile target = ContainerUtil.findInstance(fromClause.resolveReferencedElements(), PsiFile.class);
        ES6ModuleDataNode targetNode;
        // A target without a virtual file is handled like an unresolved one and keyed by its
        // specifier.
        if (target != null && target.getVirtualFile() != null) {
          targetNode = modules.get(target.getVirtualFile());
          // Looking files up by virtual file keeps each file from being queued twice, so import
          // cycles end.
          if (targetNode == null) {
            targetNode = createFileNode(target);
            modules.put(target.getVirtualFile(), targetNode);
            queue.add(target);
          }
        }
        else {
          // Unresolved imports that write the same specifier share one node, even from different
          // files; these String keys cannot collide with the VirtualFile keys.
          targetNode = modules.computeIfAbsent(specifier, name -> new ES6ModuleDataNode(specifier));
        }
        // Each import is recorded under a pointer to its own declaration; the edge loop below
        // reads these back from getDependsMap.
        node.dependsOn(SmartPointerManager.createPointer(declaration), new ImportedData(targetNode, specifier));
      }
    }

    Map<ES6ModuleDataNode, JSStructuralUiNode> uiNodes = new HashMap<>();
    // The map keeps insertion order, so nodes come out in discovery order with the root first.
    for (ES6ModuleDataNode module : modules.values()) {
      JSStructuralUiNode uiNode =
        new JSStructuralUiNode(new JSStructuralDiagramItem(module.getName(), module.getFilePointer(), null, module.isInScope()), getProvider());
      uiNodes.put(module, uiNode);
      myNodes.add(uiNode);
    }
    for (ES6ModuleDataNode module : modules.values()) {
      // one edge for each imported module, however many imports name it
      Map<ES6ModuleDataNode, Set<String>> specifiers = new LinkedHashMap<>();
      for (ImportedData data : module.getDependsMap().values()) {
        // For example, imports of one file written as "./a" and "./a.js" give one edge with
        // tooltip "./a, ./a.js". The set stores a specifier written twice only once.
        specifiers.computeIfAbsent(data.getModule(), m -> new LinkedHashSet<>()).add(data.getSpecifier());
      }
      specifiers.forEach((target, names) ->
        myEdges.add(new JSStructuralUiEdge(uiNodes.get(module), uiNodes.get(target), String.join(", ", names), null)));
    }
    // getModificationTracker returns this model, so raising the count tells the diagram that the
    // data changed.
    incModificationCount();
  }

  @NotNull
  private ES6ModuleDataNode createFileNode(@NotNull PsiFile file) {
    ES6ModuleDataNode node = new ES6ModuleDataNode(SmartPointerManager.createPointer(file));
    VirtualFile virtualFile = file.getVirtualFile();
    // a library file is named from its package folder on, a project file from the project's folder on
    int libraryStart = virtualFile.getPath().lastIndexOf("/" + JSLibraryUtil.NODE_MODULES + "/");
    VirtualFile projectDir = ProjectUtil.guessProjectDir(getProject());
    String relativePath = projectDir != null ? VfsUtilCore.getRelativePath(virtualFile, projectDir) : null;
    if (libraryStart >= 0) {
      // For "/p/node_modules/lodash/fp/map.js" the match is at index 2, and the cut at 2 + 12 + 2
      // = 16 gives "lodash/fp/map.js". With nested node_modules folders, lastIndexOf takes the
      // innermost one.
      node.setName(virtualFile.getPath().substring(libraryStart + JSLibraryUtil.NODE_MODULES.length() + 2));
    }
    else if (relativePath != null) {
      node.setName(relativePath);
    }
    // A file outside node_modules and outside the project folder keeps the name its node was
    // created with.
    return node;
  }

  @Override
  public @NotNull ModificationTracker getModificationTracker() {
    return this;
  }

  @Override
  public @NotNull Collection<? extends DiagramNode<JSStructuralDiagramItem>> getNodes() {
    // The live list is returned; refreshDataModel clears it and fills it again in place.
    return myNodes;
  }

  @Override
  public @NotNull String getNodeName(@NotNull DiagramNode<JSStructuralDiagramItem> node) {
    return node.getIdentifyingElement().getName();
  }

  /**
   * The diagram shows the imports of its file only; other elements are not added.
   */
  @Override
  public @Nullable DiagramNode<JSStructuralDiagramItem> addElement(@Nullable JSStructuralDiagramItem element) {
    return null;
  }

  @Override
  public @NotNull Collection<? extends DiagramEdge<JSStructuralDiagramItem>> getEdges() {
    return myEdges;
  }

  @Override
  public void dispose() {
  }
}
