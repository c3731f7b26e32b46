/*
 * Event carrying a validity state for a source; isValid is true only when the state equals VALID,
 * so any other int counts as invalid.
 */
package com.ti.et.sda.sfnt;

import java.util.EventObject;

public class SDAValidationEvent extends EventObject {

	private static final long serialVersionUID = 0L;

	public static final int INVALID = 0;
	public static final int VALID = 1;
	
	private final int state;
	
	public SDAValidationEvent(Object source, int state) {
		super(source);
		this.state = state;
	}

	public boolean isValid() {
		return state == VALID;
	}
}
