// Stand-in for the host platform's Credentials: a user name and a password.
package com.intellij.credentialStore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public final class Credentials {
  private final String myUserName;
  private final String myPassword;

  public Credentials(@Nullable String userName, @Nullable String password) {
    myUserName = userName;
    myPassword = password;
  }

  public Credentials(@Nullable String userName, char @NotNull [] password) {
    this(userName, new String(password));
  }

  public @Nullable String getUserName() {
    return myUserName;
  }

  /**
   * Returns a plain String in this stub, whereas the platform's Credentials.getPassword returns a
   * OneTimeString and only getPasswordAsString returns a String.
   */
  public @Nullable String getPassword() {
    return myPassword;
  }

  public @Nullable String getPasswordAsString() {
    return myPassword;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Credentials other && Objects.equals(myUserName, other.myUserName) && Objects.equals(myPassword, other.myPassword);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myUserName, myPassword);
  }

  @Override
  public String toString() {
    return "Credentials(" + myUserName + ", ****)";
  }
}
