/*
 * Decodes a license number written in a 32-symbol alphabet, where each character stands for a
 * 5-bit value. The first two characters give the product number, the third gives the license
 * configuration, and the 30th and 31st are a checksum over the first 29. getSpecFromCode does the
 * decoding and the check, reading symbols through getCharValue and building checksum characters
 * through getChar. pIDtoStringCode runs the product encoding in reverse, while the byte-array and
 * hex helpers stand apart from that path.
 */
package com.ti.et.sda.activation.licenseNumber;

import com.ti.et.sda.license.LicenseType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;
import java.util.zip.CRC32;

public class LNDecoder {
	/**
	 * Thirty-two symbols, so a character's index is a 5-bit value from 0 to 31; the same order is
	 * used both to read and to write codes.
	 */
	private final static String CHAR_SET_STR = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	
	private final byte[] charset = CHAR_SET_STR.getBytes();

	
	public LNDecoder() throws UnsupportedEncodingException {
	}

    /**
     * Reads license number and returns AuthCodeSpec with the product and the activation configuration
     * @param authCode - product license number, dashes are ignored
     * @return AuthCodeSpec object with the product id, license configuration, CRC chars and the cleaned code
     * @throws Exception if the CRC chars of the license number do not match the computed checksum
     */
    public AuthCodeSpec getSpecFromCode(String authCode) throws Exception{
		StringBuffer strbuf = new StringBuffer();
		strbuf.append("AuthCode: ");
		strbuf.append(authCode);
		strbuf.append('\n');
		
		String code = authCode;
		
		// Dashes only group the characters; removing them leaves the bare code whose character
		// positions the rest of the method relies on.
		if (authCode.indexOf('-') >= 0) {
			StringTokenizer tokenizer = new StringTokenizer(authCode, "-");
			code = "";
			while(tokenizer.hasMoreTokens()){
				String token = tokenizer.nextToken();
				code = code + token;
			}
		}
		
		strbuf.append("AuthCode: " + code + '\n');

		// The cleaned code needs at least 31 characters, or charAt or substring throws
		// StringIndexOutOfBoundsException; characters past the 31st are not read.
		char firstChar = code.charAt(0);
		char secondChar = code.charAt(1);
		char thirdChar = code.charAt(2);
		
		// The first character gives the high five bits: for "BC", B is index 1 and C is index 2,
		// so 1<<5 | 2 = 34. A character outside the alphabet yields -1, which makes the number
		// negative.
		int pNum = (getCharValue(firstChar)<<5 | getCharValue(secondChar));
				
		strbuf.append("Product Number: " + pNum + '\n');
		
		int config = getCharValue(thirdChar);
		
		AuthCodeSpec spec = new AuthCodeSpec();
		spec.setProductId(pNum);
		spec.setConfig(LicenseType.intToLicenseType(config));
				
		CRC32 crc = new CRC32();
		byte[] data = new byte[29];
		for (int i=0;i< 29;i++) {
			data[i] = (byte)code.charAt(i);
		}

		crc.update(data, 0, 29);
		long crc32Value = crc.getValue();
		// Only the low 10 bits of the CRC are used: bits 5 to 9 pick the first checksum character
		// and bits 0 to 4 pick the second.
		String crcChecksum = new StringBuilder(2)
	       .append(getChar((int)((crc32Value & 0x03E0)>>5)))
	       .append(getChar((int)((crc32Value & 0x001F)>>0)))
	       .toString();
		
		strbuf.append("CRC32 chars: " + code.charAt(29) + code.charAt(30) + '\n');
		strbuf.append("computed checksum: " + crcChecksum + '\n');
		
		// A mismatch throws before the spec gets its CRC and code, so callers never receive a spec
		// that failed the check.
		if ( !crcChecksum.equals(code.substring(29, 31)) ) {
			throw new Exception("Code CRC does not match. Expecting "+crcChecksum+ " got "+code.substring(29, 31));
		}
		spec.setCodeCRC(crcChecksum);
		spec.setAuthCode(code);
		
		return spec;

    }
    
	
	// helpers
	public final byte[] mergeByteArrays(byte[] a, byte[] b, byte[] c, byte[] d) {
		// Copies a, b, c and d in that order into one new array; i tracks the next free slot
		// across all four loops.
		byte[] merged = new byte[a.length + b.length + c.length + d.length];
		int i = 0;

		for (int j = 0; j < a.length; j++) {
		    merged[i++] = a[j];
		}

		for (int k = 0; k < b.length; k++) {
		    merged[i++] = b[k];
		}

		for (int l = 0; l < c.length; l++) {
		    merged[i++] = c[l];
		}

		for (int m = 0; m < d.length; m++) {
		    merged[i++] = d[m];
		}

		return merged;
	    }
	

		public final byte[] intToByteArray(int value) {
			    // The most significant byte comes first, so 0x01020304 becomes {1, 2, 3, 4}.
			    return new byte[] {
			            (byte)(value >>> 24),
			            (byte)(value >> 16 & 0xff),
			            (byte)(value >> 8 & 0xff),
			            (byte)(value & 0xff) };
			}
		
		private int getCharValue(char ch) {
	
			// Stays -1 for any character not in the alphabet, including lowercase letters and I,
			// O, 0 and 1.
			int x = -1;

			for (int i = 0; i < charset.length; i++) {
				if (charset[i] == ch) {
					x = i;
				}
			}
			
			return x;
		}
	
		public String pIDtoStringCode(int pID){
			// This reverses the product decoding, so 34 gives getChar(1) and getChar(2), that is
			// "BC". pID must lie in 0 to 1023, or charAt throws.
			return new StringBuilder().append(getChar(pID >> 5)).append(getChar(pID & 0x001F)).toString();
		}
		
		private char getChar(int idx) {
			return CHAR_SET_STR.charAt(idx);
		}
		
	 public void writeHexBytes(StringBuffer buf, byte[] data) throws IOException {
			byte[] intArray = new byte[2];

			// Writes two uppercase hex digits per byte, high nibble first, so {0x0A, 0xFF} gives
			// "0x0AFF".
			buf.append("0x");
			
			for (int i = 0; i < data.length; i++) {
			    // Masking with 0x0F drops the sign bits that >> copies in for negative bytes,
			    // which keeps each nibble in 0 to 15.
			    intArray[0] = (byte)((data[i] >> 4) & 0x0F);
			    intArray[1] = (byte)(data[i] & 0x0F);

			    for (int b = 0; b < 2; b++) {
				if (intArray[b] == 0x00) {
					buf.append('0');
			    }

			    if (intArray[b] == 0x01) {
				buf.append('1');
			    }

			    if (intArray[b] == 0x02) {
				buf.append('2');
			    }

			    if (intArray[b] == 0x03) {
				buf.append('3');
			    }

			    if (intArray[b] == 0x04) {
				buf.append('4');
			    }

			    if (intArray[b] == 0x05) {
				buf.append('5');
			    }

			    if (intArray[b] == 0x06) {
				buf.append('6');
			    }

			    if (intArray[b] == 0x07) {
				buf.append('7');
			    }

			    if (intArray[b] == 0x08) {
				buf.append('8');
			    }

			    if (intArray[b] == 0x09) {
				buf.append('9');
			    }

			    if (intArray[b] == 0x0A) {
				buf.append('A');
			    }

			    if (intArray[b] == 0x0B) {
				buf.append('B');
			    }

			    if (intArray[b] == 0x0C) {
				buf.append('C');
			    }

			    if (intArray[b] == 0x0D) {
				buf.append('D');
			    }

			    if (intArray[b] == 0x0E) {
				buf.append('E');
			    }

			    if (intArray[b] == 0x0F) {
				buf.append('F');
			    }
			}
		}
	    }
}
