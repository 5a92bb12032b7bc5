/*
 * Static string helpers used across the library: slash-joined path building and splitting (relied
 * on by BDStorage), substring and number parsing that fall back to a default or a clamped result
 * instead of throwing for out-of-range or unparsable input, first- or last-character checks
 * against fixed code-point ranges with a lookup table, and Android-backed helpers for
 * locale-specific resources, email matching and text width. The functions share no state, and each
 * result depends only on its arguments and, for the Android helpers, on the given Context.
 */
package com.bellatia.libjee.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.Locale;

public class BDString {
	/**
	 * Only one slash is removed or added at the seam: "a/" plus "/b" gives "a/b" and "a" plus "b"
	 * gives "a/b", but "a/" plus "//b" keeps "a//b".
	 */
	public static String addPath(String base, String sub) {
		if (base == null) {
			return null;
		}
		if (sub == null) {
			return base;
		}
		
		if (base.endsWith("/")) {
			if (sub.startsWith("/") == true) {
				return base + mid(sub, 1);
			} else {
				return base + sub;
			}
		} else {
			if (sub.startsWith("/") == true) {
				return base + sub;
			} else {
				return base + "/" + sub;
			}
		}
	}
	
	/**
	 * Clamps instead of throwing: a negative length gives "" and a length past the end returns s
	 * whole, e.g. left("abc", 5) is "abc".
	 */
	public static String left(String s, int length) {
		if (length < 0) {
			return "";
		} else {
			if (length >= s.length()) {
				return s;
			} else {
				return s.substring(0, length);
			}
		}
	}
	
	/**
	 * Keeps the last length chars, e.g. right("abc", 2) is "bc".
	 */
	public static String right(String s, int length) {
		if (length < 0) {
			return "";
		} else {
			if (length >= s.length()) {
				return s;
			} else {
				int start = s.length() - length;
				return s.substring(start, s.length());
			}
		}
	}
	
	public static String mid(String s, int start) {
		if ((start < 0) || (start >= s.length())) {
			return "";
		}
		
		return s.substring(start);
	}
	
	/**
	 * count is cut to what remains, e.g. mid("hello", 3, 10) gets count 2 and returns "lo"; a
	 * start outside the string or a count of zero or less gives "".
	 */
	public static String mid(String s, int start, int count) {
		if ((start < 0) || (start >= s.length())) {
			return "";
		}
		
		if (start + count >= s.length()) {
			count = s.length() - start;
		}
		if (count <= 0) {
			return "";
		}

		return s.substring(start, start + count);
	}
	
	/**
	 * Drops the last segment, e.g. "/a/b/c" gives "/a/b"; a last slash at index 0 or 1, or none at
	 * all, gives null, so "/a", "a/b" and "a" have no parent here.
	 */
	public static String upPath(String path) {
		if (path == null) {
			return null;
		}
		
		String ret = null;
		int position = path.lastIndexOf('/');
		if (position < 2) {
			ret = null;
		} else {
			ret = left(path, position);
		}
		
		return ret;
	}
	
	public static String lastPath(String str) {
		if (str == null) {
			return null;
		}
		
		String path = null;
		// One trailing slash is stripped first, so "/a/b/" and "/a/b" both give "b"; a string
		// without a slash comes back as is.
		if (str.endsWith("/")) {
			int position = str.length() - 1;
			path = left(str, position);
		} else {
			path = str;
		}
		
		int position = path.lastIndexOf('/');
		if (position < 0) {
			return path;
		}
		++position;
		return mid(path, position);
	}
	
	// if there has no '.' in the last path, then return last path.
	public static String fileName(String str) {
		String lastPath = lastPath(str);
		if (lastPath == null) {
			return "";
		}
		
		// Splits at the final dot only, e.g. "x.tar.gz" gives "x.tar".
		int position = lastPath.lastIndexOf('.');
		if (position < 0) {
			return lastPath;
		}
		return left(lastPath, position);
	}
	
	// if there has no '.' in the last path, then return blank ""
	public static String fileExt(String str) {
		String lastPath = lastPath(str);
		if (lastPath == null) {
			return "";
		}
		
		// With a dot in the name, the text after the last dot is returned, e.g. "x.tar.gz" gives
		// "gz"; a trailing dot gives "".
		if (lastPath.endsWith(".")) {
			return "";
		} else {
			int position = lastPath.lastIndexOf('.');
			if (position < 0) {
				return "";
			} else {
				++position;
				return mid(lastPath, position);
			}
		}
	}
	
	public static String getValidFileName(String str) {
		// Strips every backslash, slash, colon, asterisk, question mark, double quote, angle
		// bracket and vertical bar wherever they occur; all other characters remain.
		return str.replaceAll("[\\\\/:*?\"<>|]", "");
	}
	
	public static boolean isHangle(String str) {
		if (str == null) {
			return false;
		}
		if (str.length() == 0) {
			return false;
		}
		
		char firstChar = str.charAt(0);
		// Only the first char is tested, against two inclusive ranges, 44032 to 55203 and 12593 to
		// 12622; the rest of the string is ignored.
		if (((int) firstChar >= 44032) && ((int) firstChar <= 55203)) {
			return true;
		}
		if (((int) firstChar >= 12593) && ((int) firstChar <= 12622)) {
			return true;
		}
		
		return false;
	}

	public static boolean isStartWithEnglish(String str) {
		if (str == null) {
			return false;
		}
		if (str.length() == 0) {
			return false;
		}
		
		char firstChar = str.charAt(0);
		return (firstChar >= 'a' && firstChar <= 'z') || (firstChar >= 'A' && firstChar <= 'Z');
	}
	
	/**
	 * Puts ";" between each pair of adjacent digits, e.g. "a12b345" becomes "a1;2b3;4;5"; other
	 * characters pass through unchanged.
	 */
	public static String getNumberSpaceString(String src) {
		StringBuilder builder = new StringBuilder();
		
		int i = 0;
		boolean prevIsNumber = false;
		boolean curIsNumber;
		while (i < src.length()) {
			char c = src.charAt(i);
			curIsNumber = c >= '0' && c <= '9';
			if (prevIsNumber && curIsNumber) {
				builder.append(";");
			}
			builder.append(c);
			prevIsNumber = curIsNumber;
			++i;
		}
		
		return builder.toString();
	}

	// @ResourceType : R.string..
	public static String getString(Context context, Locale locale, int resId) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration config = resources.getConfiguration();
		// The original locale is saved before the swap and written back after the lookup, so the
		// shared Resources end up with their previous locale.
		Locale orgLangLocale = config.locale;
		config.locale = locale;
		resources.updateConfiguration(config, dm);
		String result = resources.getString(resId);
		config.locale = orgLangLocale;
		resources.updateConfiguration(config, dm);

		return result;
	}

	public static boolean hasBatChim(String str) {
		if (str == null) {
			return false;
		}
		if (str.length() == 0) {
			return false;
		}
		
		// Tests the last char: its offset from 44032 must fall in 0 to 11171, and the result is
		// true unless the offset is a multiple of 28, e.g. offset 0 or 28 gives false and offset 1
		// gives true.
		int uniVal = str.charAt(str.length() - 1);
		uniVal -= 44032;
		if (uniVal < 0 || uniVal > 11171) { // means non 'Hangle'
			return false;
		}
		if (uniVal % 28 == 0) {
			return false;
		}
		return true;
	}
	
	public static String toCamelCase(String str) {
		// Upper-cases only the first char and lower-cases the rest, e.g. "hELLO wORLD" gives
		// "Hello world"; an empty string makes substring(0, 1) throw.
		return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
	}
	
	public static String getChosung(String str) {
		if (str == null) {
			return null;
		}
		if (str.length() == 0) {
			return str;
		}
		
		char chosungs[] = { 'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ',
				'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ',
				'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ' };

		char firstChar = str.charAt(0);
		if (((int) firstChar >= 44032) && ((int) firstChar <= 55203)) {
			// 한글
			int uniVal = firstChar;
			uniVal = uniVal - 44032;
			// Each table entry covers 588 consecutive offsets, so 0 to 587 map to index 0, and the
			// top of the range gives 11171 / 588 = 18, the last of the 19 entries.
			int chosungIdx = uniVal / 588;
			char chosung = chosungs[chosungIdx];
			return Character.toString(chosung);
		}
		
		// A first char in the second range is returned unchanged; any other first char gives null.
		if (((int) firstChar >= 12593) && ((int) firstChar <= 12622)) {
			// unicode 자모음 1글자 통으로 되어있는 문자
			return Character.toString(firstChar);
		}

		return null;
	}
	
	public static boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			// The whole sequence has to match Patterns.EMAIL_ADDRESS, not just some part of it.
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}
	
	public static double toDouble(String source) {
		return toDouble(source, 0);
	}
	
	public static double toDouble(String source, double def) {
		double ret = def;
		try {
			ret = Double.parseDouble(source);
		} catch (Exception e) {}
		return ret;
	}
	
	public static int toInt(String source) {
		return toInt(source, 0);
	}
	
	public static int toInt(String source, int def) {
		int ret = def;
		try {
			ret = Integer.parseInt(source);
		} catch (Exception e) {}
		return ret;
	}
	
	public static long toLong(String source) {
		return toLong(source, 0);
	}
	
	public static long toLong(String source, long def) {
		long ret = def;
		try {
			ret = Long.parseLong(source);
		} catch (Exception e) {}
		return ret;
	}
	
	public static int getContainCount(String src, String find) {
		int count = 0;
		int offset = 0;
		while (true) {
			offset = src.indexOf(find, offset);
			if (offset == -1) {
				break;
			}
			// Moving on by one char instead of by find.length() counts overlapping matches, e.g.
			// "aaa" with "aa" gives 2.
			++offset;
			++count;
		}
		
		return count;
	}
	
	public static String join(String[] strings, String delimiter) {
		return join(strings, delimiter, "");
	}
	
	/**
	 * Null or empty elements become emptyString, e.g. {"a", null, "c"} with "," and "-" gives
	 * "a,-,c"; a null array or delimiter gives "".
	 */
	public static String join(String[] strings, String delimiter, String emptyString) {
		String result = "";
		if (strings != null && delimiter != null) {
			int len = strings.length;
			for (int i = 0; i < len; ++i) {
				if (i > 0) {
					result += delimiter;
				}
				String val = strings[i];
				if (val == null || val.length() == 0) {
					val = emptyString;
				}
				result += val;
			}
		}
		return result;
	}
	
	public static String token(String src, String dl, int index) {
		// dl is a regular expression for split, so "." or "|" need escaping; trailing empty tokens
		// are dropped, and an index past the end gives "".
		String[] items = src.split(dl);
		if (index >= items.length) {
			return "";
		}
		return items[index];
	}
	
	public static int getTextWidth(Context context, int resId, float textSize) {
		return getTextWidth(context, context.getString(resId), textSize);
	}
	
	public static int getTextWidth(Context context, String text, float textSize) {
		// A throwaway TextView supplies a Paint set to textSize in pixels; the width comes from
		// the glyph bounding box returned by getTextBounds.
		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		Rect measureRect = new Rect();
			
		Paint textPaint = tv.getPaint();
		textPaint.getTextBounds(text, 0, text.length(), measureRect);
		return measureRect.width();
	}
	
	/**
	 * Every value is followed by ";", the last one too, e.g. {1, 2} gives "1;2;"; a null or empty
	 * array gives "".
	 */
	public static String longArrayToString(long[] values) {
		String ids = "";
		if (values != null && values.length > 0) {
			for (long id : values) {
				ids += String.valueOf(id) + ";";
			}
		}
		return ids;
	}
	
	public static String intArrayToString(int[] values) {
		String ids = "";
		if (values != null && values.length > 0) {
			for (int id : values) {
				ids += String.valueOf(id) + ";";
			}
		}
		return ids;
	}
	
	// Splits a name into [last name, first name].
	// Korean names take the first character as the last name; other names take the last word.
	public static String[] splitNames(String name) {
		String[] names = new String[2];
		if (BDString.isHangle(name) == false) {
			// The last space-separated word becomes names[0] and the earlier words, rejoined with
			// single spaces, become names[1], e.g. "A B C" gives ["C", "A B"].
			String[] words = name.split(" ");
			names[0] = words[words.length - 1];
			names[1] = "";
			for (int i = 0; i < words.length - 1; ++i) {
				names[1] += words[i];
				if (i == words.length - 2) {
					break;
				}
				names[1] += " ";
			}
		} else {
			// The first char becomes names[0] and every remaining char becomes names[1].
			names[0] = left(name, 1);
			names[1] = right(name, name.length() - 1);
		}
		return names;
	}
}
