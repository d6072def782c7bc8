/*
 * Helpers for both directions of XML. The cvt overloads produce quoted attribute values ready to
 * write after '=', and the get methods turn attribute text back into numbers, booleans and colors,
 * giving 0, false or null when the text is null or empty. Colors round-trip through cvt(Color) and
 * getColor in one hex form. The DOM helpers look only at direct children and match names
 * case-insensitively, and parseDOM and parseSAX use the standard JAXP factories with default
 * settings.
 */
package calnovan.utils;

import java.awt.Color;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p><b>Class Name</b>      : XMLUtil</p>
 * <p><b>Package Name</b>    : calnovan.utils</p>
 * <p><b>Description</b></p>
 * <div>
 * XML 작성/읽기 유틸리티. cvt 는 속성값을 큰따옴표로 감싸고 escape 하여 돌려준다.
 * 색은 "#RRGGBB" 로, 불투명하지 않으면 "#RRGGBBAA" 로 쓴다 (getColor 가 같은 형식을 읽는다).
 * get* 는 null(없는 속성)이면 0, false, null 을 돌려준다.
 * </div>
 *
 */
public class XMLUtil {

	/**
	 * Null becomes an empty quoted value; otherwise the five XML special characters become
	 * entities so the value can sit inside double quotes, e.g. a<b becomes "a&lt;b".
	 */
	public static String cvt(String s) {
		if (s == null) return "\"\"";
		StringBuilder sb = new StringBuilder(s.length() + 8);
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		sb.append('"');
		return sb.toString();
	}

	public static String cvt(int v) {
		return "\"" + v + "\"";
	}

	/**
	 * Uses Java's own double text, so 0.00001 is written as "1.0E-5", and Double.parseDouble reads
	 * that form back.
	 */
	public static String cvt(double v) {
		return "\"" + v + "\"";
	}

	public static String cvt(float v) {
		return "\"" + v + "\"";
	}

	public static String cvt(boolean v) {
		return "\"" + v + "\"";
	}

	public static String cvt(Color c) {
		if (c == null) return "\"\"";
		// Two upper-case hex digits per channel: red 255, green 128, blue 0 gives #FF8000.
		String s = String.format("#%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue());
		// Alpha is appended only when the color is not fully opaque, so alpha 128 gives #FF800080
		// and opaque colors stay six digits.
		if (c.getAlpha() != 255) s += String.format("%02X", c.getAlpha());
		return "\"" + s + "\"";
	}

	public static int getInt(String s) {
		if (StrUtil.isEmpty(s)) return 0;
		// Surrounding whitespace is trimmed; text that is not an integer throws
		// NumberFormatException.
		return Integer.parseInt(s.trim());
	}

	public static float getFloat(String s) {
		if (StrUtil.isEmpty(s)) return 0f;
		return Float.parseFloat(s.trim());
	}

	public static boolean getBoolean(String s) {
		// Only a case-insensitive "true" gives true; null, empty or any other text gives false.
		return s != null && Boolean.parseBoolean(s.trim());
	}

	/**
	 * cvt(Color) 가 쓴 "#RRGGBB" 또는 "#RRGGBBAA" 를 읽는다.
	 */
	public static Color getColor(String s) {
		if (StrUtil.isEmpty(s)) return null;
		s = s.trim();
		// The leading # is optional when reading.
		if (s.startsWith("#")) s = s.substring(1);
		int r = Integer.parseInt(s.substring(0, 2), 16);
		int g = Integer.parseInt(s.substring(2, 4), 16);
		int b = Integer.parseInt(s.substring(4, 6), 16);
		// Hex pairs give red, green and blue, plus alpha when at least eight digits remain, so
		// FF800080 reads as 255, 128, 0, 128; six digits give alpha 255, and fewer than six throw.
		int a = s.length() >= 8 ? Integer.parseInt(s.substring(6, 8), 16) : 255;
		return new Color(r, g, b, a);
	}

	public static String getString(NamedNodeMap attr, String name) {
		// Returns null when either the map or the named attribute is absent.
		if (attr == null) return null;
		Node n = attr.getNamedItem(name);
		return n == null ? null : n.getNodeValue();
	}

	/**
	 * 이름이 같은 (대소문자 무시) 첫 자식 요소의 텍스트
	 */
	public static String getString(Element e, String name) {
		Element child = getElementByName(e, name);
		return child == null ? null : child.getTextContent();
	}

	public static double getDouble(NamedNodeMap attr, String name) {
		String s = getString(attr, name);
		if (StrUtil.isEmpty(s)) return 0d;
		return Double.parseDouble(s.trim());
	}

	/**
	 * 이름이 같은 (대소문자 무시) 첫 자식 요소, 없으면 null
	 */
	public static Element getElementByName(Element e, String name) {
		if (e == null) return null;
		// Only direct children are checked, and text or comment nodes are skipped.
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equalsIgnoreCase(name)) return (Element) n;
		}
		return null;
	}

	public static Element[] getChildElements(Element e) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) list.add((Element) n);
		}
		return list.toArray(new Element[list.size()]);
	}

	/**
	 * 문서를 읽어 루트 요소를 돌려준다.
	 */
	public static Element parseDOM(InputStream is) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
	}

	public static void parseSAX(InputStream is, DefaultHandler handler) throws Exception {
		// The factory's default parser is not namespace-aware, so element names arrive in the
		// qName argument, which is the one PrintXMLHandler compares.
		SAXParserFactory.newInstance().newSAXParser().parse(is, handler);
	}
}
