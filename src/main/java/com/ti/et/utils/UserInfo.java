/*
 * Holds one set of registration details in static fields shared by the whole JVM.
 * setRegistrationInfo replaces all five values at once and raises the provided flag, which no
 * method sets back to false.
 */
package com.ti.et.utils;

/**
 * Registration details that the calling application provides; they are sent with an activation.
 */
public final class UserInfo {

  /**
   * Stays false until the first setRegistrationInfo call, and until then every getter returns
   * null.
   */
  private static boolean registrationInfoProvided = false;
  private static String firstName;
  private static String lastName;
  private static String email;
  private static String location;
  private static String updateOption;

  private UserInfo() {
  }

  /**
   * Arguments are stored as given, including nulls, and the flag becomes true either way.
   */
  public static void setRegistrationInfo(final String firstName, final String lastName,
      final String email, final String location, final String updateOption) {
    UserInfo.firstName = firstName;
    UserInfo.lastName = lastName;
    UserInfo.email = email;
    UserInfo.location = location;
    UserInfo.updateOption = updateOption;
    registrationInfoProvided = true;
  }

  public static boolean isRegistrationInfoProvided() {
    return registrationInfoProvided;
  }

  public static String getFirstName() {
    return firstName;
  }

  public static String getLastName() {
    return lastName;
  }

  public static String getEmail() {
    return email;
  }

  public static String getLocation() {
    return location;
  }

  public static String getUpdateOption() {
    return updateOption;
  }
}
