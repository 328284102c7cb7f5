package com.torlano.torlano.utils;

import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Not android.text.TextUtils: callers import this one by name.
 */
public class TextUtils {

	private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+[0-9]*);");
	private static final Pattern BREAK = Pattern.compile("<br\\s*/?>", Pattern.CASE_INSENSITIVE);
	private static final String PASSWORD_CHARS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private static final Map<String, String> ENTITIES = new HashMap<String, String>();
	static {
		String[] pairs = {
				"amp", "&", "lt", "<", "gt", ">", "quot", "\"", "apos", "'", "nbsp", "\u00a0",
				"agrave", "\u00e0", "acirc", "\u00e2", "auml", "\u00e4", "ccedil", "\u00e7",
				"eacute", "\u00e9", "egrave", "\u00e8", "ecirc", "\u00ea", "euml", "\u00eb",
				"icirc", "\u00ee", "iuml", "\u00ef", "ocirc", "\u00f4", "ouml", "\u00f6",
				"ugrave", "\u00f9", "ucirc", "\u00fb", "uuml", "\u00fc", "oelig", "\u0153",
				"Agrave", "\u00c0", "Acirc", "\u00c2", "Ccedil", "\u00c7", "Eacute", "\u00c9",
				"Egrave", "\u00c8", "Ecirc", "\u00ca", "Icirc", "\u00ce", "Ocirc", "\u00d4",
				"Ucirc", "\u00db", "OElig", "\u0152", "laquo", "\u00ab", "raquo", "\u00bb",
				"rsquo", "\u2019", "lsquo", "\u2018", "ldquo", "\u201c", "rdquo", "\u201d",
				"hellip", "\u2026", "ndash", "\u2013", "mdash", "\u2014", "euro", "\u20ac", "deg", "\u00b0" };
		for (int i = 0; i < pairs.length; i += 2)
			ENTITIES.put(pairs[i], pairs[i + 1]);
	}

	/**
	 * Decodes character entities, turns &lt;br&gt; tags, literal "\n" and CR/CRLF into line
	 * breaks. Other tags are kept, since whole XML answers go through here before their tags are
	 * extracted. Unknown entities are left as they are.
	 */
	public static String prepareServerStringForDisplay(String s) {
		if (s == null)
			return null;
		String res = s.replace("\r\n", "\n").replace('\r', '\n').replace("\\n", "\n");
		res = BREAK.matcher(res).replaceAll("\n");

		// One pass, so "&amp;lt;" gives "&lt;" and not "<".
		Matcher m = ENTITY.matcher(res);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String name = m.group(1);
			String value = null;
			try {
				if (name.startsWith("#x") || name.startsWith("#X"))
					value = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
				else if (name.startsWith("#"))
					value = new String(Character.toChars(Integer.parseInt(name.substring(1))));
				else
					value = ENTITIES.get(name);
			} catch (IllegalArgumentException e) {
				value = null;
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Normalizes user text sent to the server: composed accents (NFC), no control characters.
	 * It does not escape: XMLGenerator escapes every value itself. Null gives "".
	 */
	public static String convertSpecialCharacters(String s) {
		if (s == null)
			return "";
		String n = Normalizer.normalize(s, Normalizer.Form.NFC);
		StringBuilder sb = new StringBuilder(n.length());
		for (int i = 0; i < n.length(); i++) {
			char c = n.charAt(i);
			if (!Character.isISOControl(c))
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * 10 random letters and digits (no look-alikes such as 0/O or 1/l).
	 */
	public static String generatePassword() {
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder(10);
		for (int i = 0; i < 10; i++)
			sb.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
		return sb.toString();
	}
}
