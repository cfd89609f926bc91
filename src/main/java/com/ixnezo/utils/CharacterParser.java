package com.ixnezo.utils;

import java.nio.charset.Charset;

/**
 * Turns a name into a letter string for sorting: Latin letters and digits stay, a Chinese
 * character of the common set (GB2312 level 1, which is ordered by pinyin) becomes the first
 * letter of its pinyin, anything else stays as it is.
 */
public class CharacterParser {
	/** GB2312 codes where the characters of each pinyin initial start. */
	private static final int[] LETTER_START = {
			0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
			0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
			0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1};
	private static final char[] LETTERS = {
			'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J',
			'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
			'T', 'W', 'X', 'Y', 'Z'};
	/** End (exclusive) of GB2312 level 1. */
	private static final int LEVEL1_END = 0xD7FA;

	private static CharacterParser instance;

	private Charset gb2312;

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	private CharacterParser() {
		try {
			gb2312 = Charset.forName("GB2312");
		} catch (Exception e) {
			gb2312 = null;
		}
	}

	/**
	 * The sort letters of str, one per character ("" for null).
	 */
	public String getSelling(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c < 0x80) {
				sb.append(c);
				continue;
			}
			char letter = getFirstLetter(c);
			sb.append(letter != 0 ? letter : c);
		}
		return sb.toString();
	}

	/**
	 * The pinyin initial of a common Chinese character, 0 for any other character.
	 */
	private char getFirstLetter(char c) {
		if (gb2312 == null) {
			return 0;
		}
		byte[] bytes = String.valueOf(c).getBytes(gb2312);
		if (bytes.length != 2) {
			return 0;
		}
		int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
		if (code < LETTER_START[0] || code >= LEVEL1_END) {
			return 0;
		}
		for (int i = LETTER_START.length - 1; i >= 0; i--) {
			if (code >= LETTER_START[i]) {
				return LETTERS[i];
			}
		}
		return 0;
	}
}
