// Stand-in for the host platform's NotificationGroupManager: the notification groups declared in the descriptors
// (<notificationGroup id displayType>), and any other id asked for as a plain balloon group.
package com.intellij.notification;

import host.ExtensionDecl;
import host.Registry;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationGroupManager {
  private static final NotificationGroupManager ourInstance = new NotificationGroupManager();
  private final Map<String, NotificationGroup> myGroups = new ConcurrentHashMap<>();

  public static @NotNull NotificationGroupManager getInstance() {
    return ourInstance;
  }

  public @NotNull NotificationGroup getNotificationGroup(@NotNull String groupId) {
    return myGroups.computeIfAbsent(groupId, id -> {
      NotificationDisplayType type = NotificationDisplayType.BALLOON;
      for (ExtensionDecl decl : Registry.extensionDecls("com.intellij.notificationGroup")) {
        if (id.equals(decl.getAttributes().get("id")) && decl.getAttributes().containsKey("displayType")) {
          type = NotificationDisplayType.valueOf(decl.getAttributes().get("displayType"));
        }
      }
      return new NotificationGroup(id, type);
    });
  }

  public boolean isGroupRegistered(@NotNull String groupId) {
    for (ExtensionDecl decl : Registry.extensionDecls("com.intellij.notificationGroup")) {
      if (groupId.equals(decl.getAttributes().get("id"))) return true;
    }
    return false;
  }
}
