// Stand-in for Android's sdklib AndroidVersion: an Android API level, and the levels at which SDK extensions are based.
package com.android.sdklib;

public final class AndroidVersion {
  private final int apiLevel;

  public AndroidVersion(int apiLevel) {
    this.apiLevel = apiLevel;
  }

  public int getApiLevel() {
    return apiLevel;
  }

  /**
   * The API levels that SDK extensions build on.
   */
  public enum ApiBaseExtension {
    R(30),
    S(31),
    S_V2(32),
    TIRAMISU(33),
    UPSIDE_DOWN_CAKE(34),
    VANILLA_ICE_CREAM(35);

    private final int api;

    ApiBaseExtension(int api) {
      this.api = api;
    }

    public int getApi() {
      return api;
    }
  }
}
