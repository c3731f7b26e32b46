package com.ti.et.sda.activation;

/**
 * Failure of an activation or licensing step. The message code ("c01", "c14", "S29", ...) tells
 * callers what went wrong; the error is the text for the log.
 */
public class ActivationException extends Exception {

  private static final long serialVersionUID = 1L;

  private final String msgCode;
  private final String error;

  public ActivationException(final Throwable cause, final ActivationProcessId process,
      final String msgCode, final String error) {
    super(process.getProcess() + " [" + msgCode + "]: " + error, cause);
    this.msgCode = msgCode;
    this.error = error;
  }

  public String getMsgCode() {
    return this.msgCode;
  }

  public String getError() {
    return this.error;
  }
}
