/*
 * Carries the outcome of an activation attempt: a free-form result code string plus a status from
 * StatusCode, each status having its own numeric code.
 */
package com.ti.et.sda.activation;

public class ActivationResultEvent {

  public enum StatusCode {
    CANCEL(-1),
    ACTIVATION_FINISHED(0),
    TRIAL_CONTINUE(1),
    ACTIVATION_ERROR(2),
    LICENSE_FOUND(3),
    IGNORE(4),
    SERVER_ERROR(5),
    LICENSE_ERROR(6),
    DEFAULT(-99);

    int code;

    private StatusCode(final int code) {
      this.code = code;
    }

    public int getStatusCode() {
      return this.code;
    }
  }

  private String resultCode = "";

  private StatusCode statusCode;

  public ActivationResultEvent(final String resultCode, final StatusCode statusCode) {
    this.resultCode = resultCode;
    this.statusCode = statusCode;
  }

  /**
   * Status defaults to DEFAULT, whose numeric code is -99 and differs from every other status.
   */
  public ActivationResultEvent(final String resultCode) {
    this(resultCode, StatusCode.DEFAULT);
  }

  public String getResultCode() {
    return this.resultCode;
  }

  public StatusCode getStatusCode() {
    return this.statusCode;
  }

}
