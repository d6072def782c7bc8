package calnovan.print;

import java.awt.print.PageFormat;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p><b>Class Name</b>      : PrintXMLHandler</p>
 * <p><b>Package Name</b>    : calnovan.print</p>
 * <p><b>Description</b></p>
 * <div>
 * 출력 양식 XML 을 읽는 SAX 처리기. 한 처리기로 여러 양식을 차례로 읽는다(startDocument 에서 초기화).
 * 양식(단위 mm, 인쇄 가능 영역의 왼쪽 위가 원점):
 * <pre>
 * &lt;PrintForm type="portrait|landscape"&gt;
 *   &lt;Text x y size bold key&gt;기본 문자&lt;/Text&gt;
 *   &lt;Box x y w h line/&gt;  &lt;Line x y w h line/&gt;  &lt;Image x y w h key/&gt;
 *   &lt;MapBox x y w h/&gt;  &lt;IndexBox x y w h/&gt;
 * &lt;/PrintForm&gt;
 * </pre>
 * </div>
 *
 */
public class PrintXMLHandler extends DefaultHandler {
	private int type;
	private ArrayList<DocObject> docs;
	private DocObject text;
	private StringBuilder buffer;

	public int getType() {
		return type;
	}

	public DocObject[] getDocObject() {
		return docs.toArray(new DocObject[docs.size()]);
	}

	public void startDocument() throws SAXException {
		type = PageFormat.PORTRAIT;
		docs = new ArrayList<DocObject>();
		text = null;
		buffer = new StringBuilder();
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if (qName.equals("PrintForm")) {
			if ("landscape".equalsIgnoreCase(atts.getValue("type")))
				type = PageFormat.LANDSCAPE;
			return;
		}

		double x = num(atts, "x"), y = num(atts, "y"), w = num(atts, "w"), h = num(atts, "h");
		DocObject doc = null;
		if (qName.equals("MapBox")) {
			doc = new DocMapView(x, y, w, h);
		} else if (qName.equals("IndexBox")) {
			doc = new DocIndexView(x, y, w, h);
		} else if (qName.equals("Box")) {
			doc = new DocObject(DocObject.BOX, x, y, w, h);
		} else if (qName.equals("Line")) {
			doc = new DocObject(DocObject.LINE, x, y, w, h);
		} else if (qName.equals("Image")) {
			doc = new DocObject(DocObject.IMAGE, x, y, w, h);
		} else if (qName.equals("Text")) {
			doc = text = new DocObject(DocObject.TEXT, x, y, w, h);
			if (atts.getValue("size") != null)
				doc.setFont(num(atts, "size"), "true".equalsIgnoreCase(atts.getValue("bold")));
			buffer.setLength(0);
		}
		if (doc == null)
			return;	// 모르는 요소는 무시

		if (atts.getValue("line") != null)
			doc.setLineWidth(num(atts, "line"));
		doc.setKey(atts.getValue("key"));
		docs.add(doc);
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		if (text != null)
			buffer.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (qName.equals("Text") && text != null) {
			text.setText(buffer.toString().trim());
			text = null;
		}
	}

	/**
	 * 없는 속성은 0, 숫자가 아니면 NumberFormatException 으로 양식 읽기가 실패한다.
	 */
	private static double num(Attributes atts, String name) {
		String v = atts.getValue(name);
		return v == null ? 0 : Double.parseDouble(v);
	}
}
