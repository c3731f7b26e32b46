package com.ti.et.sda.sfnt;

import java.util.Objects;

/**
 * Class Fingerprint provides Fingerprint (hashcode) generation algorithm from
 * contructor parameters. Selector and code values are used in the algorithm to
 * provide unique value.
 * <p>
 * FP Selector is 2 bytes.
 * 
 */
public class Fingerprint {
	private String code;
	private int selector = 0;

	// Private constructor
	private Fingerprint() {
	}

	/**
	 * Get selector for this Fingerprint
	 * 
	 * @return selector number
	 */
	public int getSelector() {
		return selector;
	}

	/**
	 * Get fingerprint code
	 * 
	 * @return fingerprint code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Constructor for creating Fingperprint with a selector and code values
	 * 
	 * @param selector
	 *            FP selector
	 * @param code
	 *            FP
	 */
	public Fingerprint(int selector, String code) {
		this.selector = selector;
		this.code = code;
	}

	/**
	 * This method calculates cyclic redundancy check code using Java AUTODIN II
	 * polynomial algorithm.
	 */
	@Override
	public int hashCode() {
		// The CRC input is "0x" plus the selector as at least 4 hex digits, then ";" and the code.
		// For example, selector 10 with code "ABC" gives "0x000a;ABC". A null code appends "null".
		final StringBuffer sb = new StringBuffer();
		sb.append("0x").append(String.format("%04x", Integer.valueOf(getSelector())))
				.append(';').append(getCode());
		// Bytes use the platform default charset, so only ASCII codes give the same hash on every
		// platform.
		byte[] bytes = sb.toString().getBytes();
		int b;
		// This is standard reflected CRC-32: initial value all ones, polynomial 0xEDB88320, and
		// the result inverted at the end.
		int crc = 0xFFFFFFFF;
		int polynomial = 0xEDB88320;
		int tableValue;
		int i;

		// Bitwise CRC-32 computed without a lookup table.
		for (byte element : bytes) {
			tableValue = crc;
			b = element;
			tableValue ^= b;
			// The byte is sign-extended when converted to int, but masking to 8 bits discards
			// those upper bits.
			tableValue &= 0xFF;
			for (int j = 0; j < 8; j++) {
				if ((tableValue & 1) == 1) {
					tableValue >>>= 1;
					tableValue = tableValue ^ polynomial;
				} else
					tableValue >>>= 1;
			}
			crc >>>= 8;
			crc = crc ^ tableValue;
		}
		i = ~crc;

		return i;
	}

	/**
	 * This method compares comprator object to this instance of Fingerprint
	 * object.
	 */
	@Override
	public boolean equals(Object target) {
		Fingerprint tfp;
		// Check if anything to compare
		if (target == null)
			return false;
		// Check if it is the same instance
		if (target == this)
			return true;
		// Check if the class matches
		if (target.getClass() != this.getClass())
			return false;

		tfp = (Fingerprint) target;
		// Compare code and selector
		if (!(Objects.equals(tfp.getCode(), this.getCode())
				&& tfp.getSelector() == this.getSelector()))
			return false;

		return true;
	}
}
