package com.ti.et.sda.sfnt;

/**
 * Classroom seat information filled by the native retrieveClassroom, as "seats:n1,n2,...".
 */
public class Classroom {
	private String value;

	public String getValue() {
		return value;
	}
}
