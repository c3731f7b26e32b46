/*
 * Names stages of license handling, each carrying a fixed readable label that getProcess returns;
 * for example, PROPERTIES gives "Properties files".
 */
package com.ti.et.sda.activation;

public enum ActivationProcessId {

  LICENSE_INITIALIZATION("License Initialization"), LICENSE_REVALIDATING("License revalidation"), PROPERTIES(
      "Properties files"), LICENSE_LOADING("License loading"), LICENSE_RELEASE("License realease");

  private String processId;

  private ActivationProcessId(final String processId) {
    this.processId = processId;
  }

  public String getProcess() {
    return this.processId;
  }

}
