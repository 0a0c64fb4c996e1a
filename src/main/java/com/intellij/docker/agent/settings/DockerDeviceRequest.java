/*
 * Parses one GPU request string into driver, count, device ids, capabilities and options. parse
 * splits on commas and writes the private fields directly. An item without '=' either continues
 * the most recent device or capabilities list or sets the count. Without a capabilities key, the
 * request asks for gpu.
 */
package com.intellij.docker.agent.settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * One value of "docker run --gpus": "all", a count, or comma-separated
 * {@code count=N, driver=NAME, device=ID[,ID...], capabilities=CAP[,CAP...]}.
 */
public final class DockerDeviceRequest {
  private String myDriver = "";
  /**
   * Null means no count was given; parse stores -1 for all.
   */
  private Integer myCount;
  private List<String> myDeviceIds;
  /**
   * A single capability set holding gpu; parse replaces it only when a capabilities key appears.
   */
  private List<List<String>> myCapabilities = List.of(List.of("gpu"));
  private Map<String, String> myOptions = new HashMap<>();

  public String getDriver() {
    return myDriver;
  }

  public Integer getCount() {
    return myCount;
  }

  public List<String> getDeviceIds() {
    return myDeviceIds;
  }

  public List<List<String>> getCapabilities() {
    return myCapabilities;
  }

  public Map<String, String> getOptions() {
    return myOptions;
  }

  /**
   * @throws IllegalArgumentException on an unknown key, a bad count, or both count and devices
   */
  @NotNull
  public static DockerDeviceRequest parse(@NotNull String value) {
    DockerDeviceRequest result = new DockerDeviceRequest();
    String text = value.trim();
    // Strips one pair of surrounding double quotes, e.g. "device=0,1" becomes device=0,1; a lone
    // quote character is kept because the length must exceed one.
    if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) text = text.substring(1, text.length() - 1);
    List<String> capabilities = null;
    List<String> currentList = null;
    for (String part : text.split(",")) {
      String item = part.trim();
      if (item.isEmpty()) continue;
      int eq = item.indexOf('=');
      // An unkeyed item joins the open list: in device=0,1 the 1 becomes a second device id. With
      // no list open, it is a count such as 2 or all.
      if (eq < 0) {
        if (currentList != null) {
          currentList.add(item);
        }
        else if (item.equals("all")) {
          result.myCount = -1;
        }
        else {
          result.myCount = parseCount(item, value);
        }
        continue;
      }
      String key = item.substring(0, eq).trim();
      String keyValue = item.substring(eq + 1).trim();
      // Any keyed item closes the open list. In device=0,capabilities=compute,utility the utility
      // joins capabilities, not devices.
      currentList = null;
      switch (key) {
        case "count" -> result.myCount = keyValue.equals("all") ? -1 : parseCount(keyValue, value);
        case "driver" -> result.myDriver = keyValue;
        case "device" -> {
          // A repeated device key starts a fresh list and drops the ids gathered before it.
          result.myDeviceIds = new ArrayList<>();
          result.myDeviceIds.add(keyValue);
          currentList = result.myDeviceIds;
        }
        case "capabilities" -> {
          capabilities = new ArrayList<>();
          capabilities.add(keyValue);
          currentList = capabilities;
        }
        case "options" -> {
          // Splits only at the first '=', so options=a=b stores key a with value b; options=a
          // stores a with an empty value.
          String[] option = keyValue.split("=", 2);
          result.myOptions.put(option[0], option.length > 1 ? option[1] : "");
        }
        default -> throw new IllegalArgumentException("Unexpected key '" + key + "' in '" + value + "'");
      }
    }
    // Checked after the loop, so item order does not matter: both 2,device=0 and device=0,count=2
    // throw.
    if (result.myCount != null && result.myDeviceIds != null) {
      throw new IllegalArgumentException("Cannot set both count and device ids in '" + value + "'");
    }
    if (capabilities != null) {
      // All capabilities go into one inner list, so the outer list always has exactly one entry.
      result.myCapabilities = Collections.singletonList(capabilities);
    }
    return result;
  }

  /**
   * Wraps a number format failure so that the message quotes the whole input value.
   */
  private static int parseCount(String count, String value) {
    try {
      return Integer.parseInt(count);
    }
    catch (NumberFormatException e) {
      throw new IllegalArgumentException("Invalid count in '" + value + "'", e);
    }
  }
}
