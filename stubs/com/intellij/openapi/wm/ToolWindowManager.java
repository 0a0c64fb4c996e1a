// Stand-in for the host platform's ToolWindowManager: the tool windows of a project's frame (the stand-in host opens no frame; a registered tool window is made when first asked for).
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentUI;
import com.intellij.ui.content.impl.ContentManagerImpl;
import host.ExtensionDecl;
import host.Registry;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class ToolWindowManager {
  private static final Map<Project, ToolWindowManager> ourManagers = Collections.synchronizedMap(new WeakHashMap<>());

  private final Map<String, ToolWindow> myToolWindows = new ConcurrentHashMap<>();
  private final Project myProject;

  private ToolWindowManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull ToolWindowManager getInstance(@NotNull Project project) {
    return ourManagers.computeIfAbsent(project, p -> new ToolWindowManager(p));
  }

  /** The tool window; one registered under com.intellij.toolWindow is made (and filled by its factory) when first asked for. */
  public synchronized @Nullable ToolWindow getToolWindow(@NotNull String id) {
    ToolWindow window = myToolWindows.get(id);
    if (window != null) return window;
    for (ExtensionDecl decl : Registry.extensionDecls("com.intellij.toolWindow")) {
      String factoryClass = decl.getAttributes().get("factoryClass");
      if (!id.equals(decl.getAttributes().get("id")) || factoryClass == null) continue;
      try {
        ToolWindowFactory factory = (ToolWindowFactory)Registry.loadClass(factoryClass).getDeclaredConstructor().newInstance();
        window = new PanelToolWindow(myProject, id);
        myToolWindows.put(id, window);
        factory.createToolWindowContent(myProject, window);
        return window;
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create the tool window " + id, e);
      }
    }
    return null;
  }

  /** Registers a tool window at run time; its tabs are shown in a panel that nothing displays. */
  public synchronized @NotNull ToolWindow registerToolWindow(@NotNull RegisterToolWindowTask task) {
    return myToolWindows.computeIfAbsent(task.getId(), id -> new PanelToolWindow(myProject, id));
  }

  /** A tool window of the frame-less host: its component is a panel that nothing displays, which answers the project as the project's frame does. */
  private static final class PanelToolWindow implements ToolWindow {
    private final JPanel myComponent = new JPanel(new BorderLayout());
    private final Project myProject;
    private final String myId;
    private ContentManager myContentManager;

    private PanelToolWindow(@NotNull Project project, @NotNull String id) {
      myProject = project;
      myId = id;
      com.intellij.ide.DataManager.registerDataProvider(myComponent, dataId -> com.intellij.openapi.actionSystem.CommonDataKeys.PROJECT.is(dataId) ? project : null);
    }

    @Override
    public @NotNull Project getProject() {
      return myProject;
    }

    @Override
    public @NotNull String getId() {
      return myId;
    }

    @Override
    public synchronized @NotNull ContentManager getContentManager() {
      if (myContentManager == null) {
        myContentManager = new ContentManagerImpl(new ContentUI() {}, true, null);
        myComponent.add(myContentManager.getComponent(), BorderLayout.CENTER);
      }
      return myContentManager;
    }

    @Override
    public @NotNull JComponent getComponent() {
      return myComponent;
    }

    /** Nothing is displayed; the project's tool-window listeners are told it is shown. */
    @Override
    public void show() {
      myProject.getMessageBus().syncPublisher(com.intellij.openapi.wm.ex.ToolWindowManagerListener.TOPIC).toolWindowShown(this);
    }
  }
}
