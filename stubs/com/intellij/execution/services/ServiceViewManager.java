// Stand-in for the Services view's ServiceViewManager: there is no view here; selecting a service remembers it, tells its
// node's descriptor and makes its details component, as the view does; expanding only remembers it.
package com.intellij.execution.services;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import java.util.List;

@Service(Service.Level.PROJECT)
public final class ServiceViewManager {
  private final Project myProject;
  private volatile Object mySelected;
  private volatile Object myExpanded;
  // the details of the selected service, kept while it is selected
  private volatile JComponent mySelectedDetails;

  public ServiceViewManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull ServiceViewManager getInstance(@NotNull Project project) {
    return project.getService(ServiceViewManager.class);
  }

  public @NotNull Promise<Void> select(@NotNull Object service, @NotNull Class<?> contributorClass, boolean activate, boolean focus) {
    mySelected = service;
    SwingUtilities.invokeLater(() -> {
      for (ServiceViewContributor<?> contributor : ServiceViewContributor.CONTRIBUTOR_EP_NAME.getExtensionList()) {
        ServiceViewDescriptor descriptor = contributorClass.isInstance(contributor) ? findDescriptor(contributor, service) : null;
        if (descriptor != null) {
          descriptor.onNodeSelected(List.of(service));
          mySelectedDetails = descriptor.getContentComponent();
          return;
        }
      }
    });
    return Promises.resolvedPromise(null);
  }

  /** The descriptor of the node standing for the service in the contributor's tree; null where it has none. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private @Nullable ServiceViewDescriptor findDescriptor(@NotNull ServiceViewContributor contributor, @NotNull Object service) {
    for (Object node : contributor.getServices(myProject)) {
      boolean provides = node instanceof ServiceViewProvidingContributor<?, ?>;
      if (node.equals(service) || provides && ((ServiceViewProvidingContributor<?, ?>)node).asService().equals(service)) {
        return contributor.getServiceDescriptor(myProject, node);
      }
      ServiceViewDescriptor found = provides ? findDescriptor((ServiceViewContributor)node, service) : null;
      if (found != null) return found;
    }
    return null;
  }

  public @NotNull Promise<Void> expand(@NotNull Object service, @NotNull Class<?> contributorClass) {
    myExpanded = service;
    return Promises.resolvedPromise(null);
  }

  /** The tool window that shows the contributor's services: the one its view descriptor names, else the Services window. */
  public @NotNull String getToolWindowId(@NotNull Class<?> contributorClass) {
    for (ServiceViewContributor<?> contributor : ServiceViewContributor.CONTRIBUTOR_EP_NAME.getExtensionList()) {
      if (contributorClass.isInstance(contributor) && contributor.getViewDescriptor(myProject) instanceof ServiceViewToolWindowDescriptor descriptor) {
        return descriptor.getToolWindowId();
      }
    }
    return "Services";
  }

  public @Nullable Object getSelected() {
    return mySelected;
  }

  public @Nullable Object getExpanded() {
    return myExpanded;
  }
}
