// Stand-in for the host platform's project implementation: a folder opened as a project, with its own services and message bus.
package host;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.MessageBus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

public class HostProject extends UserDataHolderBase implements Project {
  private final @Nullable Path myBasePath;
  private final boolean myDefault;
  private final MessageBus myMessageBus;
  private final Services myServices;
  private volatile boolean myDisposed;

  public HostProject(@Nullable Path basePath, boolean isDefault) {
    myBasePath = basePath == null ? null : basePath.toAbsolutePath().normalize();
    myDefault = isDefault;
    myMessageBus = new MessageBus(this, ApplicationManager.getApplication().getMessageBus());
    myServices = new Services(this, this);
  }

  public HostProject(@NotNull Path basePath) {
    this(basePath, false);
  }

  @Override
  public @NotNull String getName() {
    // The name always comes from the folder, or is a fixed word when there is none; a name stored
    // in the project's .idea/.name file, which the platform reads, is ignored here.
    if (myBasePath == null || myBasePath.getFileName() == null) return myDefault ? "Default" : "project";
    return myBasePath.getFileName().toString();
  }

  @Override
  public @Nullable String getBasePath() {
    return myBasePath == null ? null : myBasePath.toString().replace('\\', '/');
  }

  @Override
  public VirtualFile getBaseDir() {
    String basePath = getBasePath();
    return basePath == null ? null : LocalFileSystem.getInstance().findFileByPath(basePath);
  }

  @Override
  public @Nullable String getProjectFilePath() {
    String basePath = getBasePath();
    return basePath == null ? null : basePath + "/" + DIRECTORY_STORE_FOLDER + "/misc.xml";
  }

  @Override
  public @Nullable VirtualFile getProjectFile() {
    String path = getProjectFilePath();
    return path == null ? null : LocalFileSystem.getInstance().findFileByPath(path);
  }

  @Override
  public @Nullable String getPresentableUrl() {
    return getBasePath();
  }

  @Override
  public @NotNull String getLocationHash() {
    return getName() + Integer.toHexString(String.valueOf(getBasePath()).hashCode());
  }

  @Override
  public boolean isOpen() {
    return !myDisposed && !myDefault;
  }

  @Override
  public boolean isInitialized() {
    return !myDisposed;
  }

  @Override
  public boolean isDefault() {
    return myDefault;
  }

  @Override
  public <T> T getService(@NotNull Class<T> serviceClass) {
    return myServices.getService(serviceClass, true);
  }

  @Override
  public @Nullable <T> T getServiceIfCreated(@NotNull Class<T> serviceClass) {
    return myServices.getService(serviceClass, false);
  }

  public @NotNull Services getServices() {
    return myServices;
  }

  @Override
  public @NotNull MessageBus getMessageBus() {
    return myMessageBus;
  }

  @Override
  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public @NotNull Condition<?> getDisposed() {
    return o -> isDisposed();
  }

  @Override
  public void dispose() {
    myDisposed = true;
    myServices.disposeAll();
    myMessageBus.dispose();
  }

  @Override
  public String toString() {
    return "Project(name=" + getName() + ", path=" + getBasePath() + ")";
  }
}
