// Part of the replacement API server (stands in for the shop's HTTP API, which can't be had):
// the small JSON it needs, written and read by hand because the plain JVM has no JSON library.
package com.renrorio.zxj.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Json {
	private Json() {
	}

	/** Writes null, String, Number, Boolean, Map and List values. */
	static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		write(v, sb);
		return sb.toString();
	}

	private static void write(Object v, StringBuilder sb) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first)
					sb.append(',');
				first = false;
				write(String.valueOf(e.getKey()), sb);
				sb.append(':');
				write(e.getValue(), sb);
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object o : (List<?>) v) {
				if (!first)
					sb.append(',');
				first = false;
				write(o, sb);
			}
			sb.append(']');
		} else {
			String s = v.toString();
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20)
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
				}
			}
			sb.append('"');
		}
	}

	private static final Pattern OBJECT = Pattern.compile("\\{([^{}]*)\\}");
	private static final Pattern MEMBER = Pattern
			.compile("\"([^\"]+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?[0-9.eE+]+|true|false|null))");

	/** Reads a flat array of flat objects, e.g. the cartInfo param [{"gid":"101","count":2}]; null if not an array. */
	static List<Map<String, String>> readFlatArray(String s) {
		if (s == null || !s.trim().startsWith("["))
			return null;
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Matcher o = OBJECT.matcher(s);
		while (o.find()) {
			Map<String, String> m = new LinkedHashMap<String, String>();
			Matcher mm = MEMBER.matcher(o.group(1));
			while (mm.find())
				m.put(mm.group(1), mm.group(2) != null ? mm.group(2).replaceAll("\\\\(.)", "$1") : mm.group(3));
			list.add(m);
		}
		return list;
	}
}
