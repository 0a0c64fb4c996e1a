// Stand-in for the settings-sync plug-in's CloudConfigManager: sync of settings and plug-ins through an account. No
// account server or sign-in is here: sync starts disabled, checking the status finds no signed-in account, connecting
// cannot succeed, and there are no settings or plug-in changes to offer.
package com.intellij.cloudConfig;

import com.intellij.idea.cloudConfig.CloudConfigClientUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;

public class CloudConfigManager {
  public static final Logger LOG = Logger.getInstance(CloudConfigManager.class);

  private static final CloudConfigManager ourInstance = new CloudConfigManager();

  private volatile StatusInfo myStatusInfo = StatusInfo.DISABLED;
  private volatile boolean myAutoUpdatePlugins;

  public static @NotNull CloudConfigManager getInstance() {
    return ourInstance;
  }

  public @NotNull StatusInfo getStatusInfo() {
    return myStatusInfo;
  }

  public void recalculateInitStatus(@Nullable Project project) {
    myStatusInfo = CloudConfigClientUtil.getUserLogin() == null ? StatusInfo.JBA_NOT_FOUND : StatusInfo.JBA_NOT_CONNECTED;
  }

  public void disable() {
    myStatusInfo = StatusInfo.DISABLED;
  }

  public @Nullable String getErrorMessage() {
    return null;
  }

  public boolean isLocalConnected() {
    return false;
  }

  public boolean isOfflineWithJBA() {
    return false;
  }

  public boolean isConnectedState() {
    return myStatusInfo == StatusInfo.JBA_CONNECTED;
  }

  public boolean hasPluginsUpdate() {
    return false;
  }

  public boolean hasPluginsAnyUpdate() {
    return false;
  }

  public boolean hasUpdateApi() {
    return false;
  }

  public boolean isAutoUpdatePlugins() {
    return myAutoUpdatePlugins;
  }

  public void setAutoUpdatePlugins(boolean autoUpdatePlugins) {
    myAutoUpdatePlugins = autoUpdatePlugins;
  }

  public void connectFirstInstance(boolean keepLocal, @NotNull Runnable onSuccess) {
    LOG.info("settings sync cannot connect: no account server");
  }

  public void connectThisInstance(boolean useRemote, boolean keepLocal, @NotNull Runnable onSuccess) {
    LOG.info("settings sync cannot connect: no account server");
  }

  public void disconnect(boolean removeData, boolean copySettingsBack) {
    myStatusInfo = StatusInfo.DISABLED;
  }

  public void updateClient() {
    recalculateInitStatus(null);
  }

  public void updateIO(@NotNull Runnable onSuccess) {
    LOG.info("settings sync cannot update: no account server");
  }

  public void doUpdateApi() {
    LOG.info("settings sync cannot update its API: no account server");
  }

  public @NotNull List<ConfigState> getSelfSettings() {
    return Collections.emptyList();
  }

  public void editStates(@NotNull List<Pair<ConfigState, ConfigState.Type>> newStates) {
  }

  public @NotNull List<PluginState> getInstalledUninstalledPlugins() {
    return Collections.emptyList();
  }

  public @NotNull List<PluginState> getEnabledDisabledPlugins() {
    return Collections.emptyList();
  }

  public void executePlugins(@NotNull List<Pair<PluginState, PluginState.Operation>> operations) {
  }
}
