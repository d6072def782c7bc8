/*
 * Parses a style definition given as an XML string into a Style object. The static parse method
 * turns the text into UTF-8 bytes, runs it through a SAX parse with a fresh parser, and reads the
 * result back with getStyle. During the parse, startElement does all the work: a Style element
 * creates the Style, and Symbol, Text, Line and Fill elements each build one sub-style from their
 * attributes and attach it to that Style. Any exception is logged, and the caller gets null.
 */
package calnovan.view.cfg;

import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.utils.StrUtil;
import calnovan.utils.XMLUtil;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LabelObject;
import calnovan.view.style.LineStyle;
import calnovan.view.style.StrokeManager;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;
import calnovan.view.style.TextStyle;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class StyleParser extends DefaultHandler {
  private StringBuilder buffer = null;
  private Style style =null;
  
  /**
   * Returns null when parsing throws, including when xml is null, because getBytes fails inside
   * the try block.
   */
  public static Style parse(String xml) {
    StyleParser p = new StyleParser();
    InputStream is = null;
    Style style = null;
    
    try {
      is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
      XMLUtil.parseSAX(is, p);
      style = p.getStyle();
    } catch (Exception e) {
      Debug.debug(IOUtil.getStackTrace(e) );
    } finally {
      // Runs on success and on failure, so the byte stream is closed either way.
      IOUtil.close(is);
    }
    return style;
  }

  public Style getStyle() {
    return style;
  }

  /**
   * Creates the character buffer here, so a handler must receive startDocument before any element
   * or text event.
   */
  public void startDocument() throws SAXException {
    this.buffer = new StringBuilder();
  }
  
  public void endDocument() throws SAXException {
  }

  public void startElement(String uri, String localName, String qName, 
    Attributes attr) throws SAXException {
  
    // Each element starts with an empty buffer, so text is kept only for the most recent element.
    buffer.setLength(0);
    // Element names match case-insensitively. A later Style element replaces the earlier one and
    // drops any sub-styles already attached to it.
    if (qName.equalsIgnoreCase("Style")) {
      this.style = new Style(attr.getValue("name") );
    } else if (qName.equalsIgnoreCase("Symbol")) {
      // Symbol, Text, Line and Fill all write into the current style, so a Style element must come
      // before them.
      SymbolStyle symStyle = new SymbolStyle(
        attr.getValue("name"),
        XMLUtil.getInt(attr.getValue("minSize") ),
        XMLUtil.getInt(attr.getValue("maxSize") ),
        XMLUtil.getColor(attr.getValue("color") ),
        getOpacity(attr.getValue("opacity") ) );
      String url = attr.getValue("url");
      // A symbol image is loaded only when a non-empty url attribute is present.
      if (!StrUtil.isEmpty(url) ) {
        symStyle.setImageURL(url);
      }
      symStyle.setOffset(
        XMLUtil.getInt(attr.getValue("xoffset") ), XMLUtil.getInt(attr.getValue("yoffset") ) );
      style.setSymbolStyle(symStyle);
    } else if (qName.equalsIgnoreCase("Text")) {
      TextStyle txtStyle = new TextStyle(
        attr.getValue("font"),
        XMLUtil.getInt(attr.getValue("style") ),
        XMLUtil.getInt(attr.getValue("minSize") ),
        XMLUtil.getInt(attr.getValue("maxSize") ),
        XMLUtil.getColor(attr.getValue("color") ),
        XMLUtil.getColor(attr.getValue("haloColor") ),
        XMLUtil.getFloat(attr.getValue("haloSize") )
        );
      // An align value that LabelObject.getAlign does not recognise becomes -1, and a missing one
      // becomes CENTER.
      txtStyle.setAlign(LabelObject.getAlign(attr.getValue("align") ) );
      txtStyle.setOffset(
        XMLUtil.getInt(attr.getValue("xoffset") ), XMLUtil.getInt(attr.getValue("yoffset") ) );
      style.setTextStyle(txtStyle);
    } else if (qName.equalsIgnoreCase("Line")) {
      style.setLineStyle(
        new LineStyle(getLine(attr.getValue("type")),
         XMLUtil.getFloat(attr.getValue("width")),
         XMLUtil.getColor(attr.getValue("color")),
         XMLUtil.getBoolean(attr.getValue("arrow"))
      ));
    } else if (qName.equalsIgnoreCase("Fill")) {
      // The attribute names read here match those that FillStyle.toXML writes.
      FillStyle fillStyle = new FillStyle(
        XMLUtil.getColor(attr.getValue("color")),
        attr.getValue("pattern"),
        getOpacity(attr.getValue("opacity") ),
        XMLUtil.getFloat(attr.getValue("hatch") ));
      String url = attr.getValue("url");
      // setPaintURL loads the image and builds the tiled paint, so the opacity and color passed
      // above are applied to that image.
      if (!StrUtil.isEmpty(url) ) {
        fillStyle.setPaintURL(url);
      } 
      style.setFillStyle(fillStyle);
    }
  }
  
  /**
   * Maps a line type name to its numeric type through StrokeManager. An unknown name, reported as
   * -1, falls back to 100, the same type that LineStyle.getDefaultStyle uses.
   */
  public static int getLine(String typeName) {
    int type = StrokeManager.asString(typeName);
    return (type==-1)?100:type;
  }

  /**
   * A missing or unparseable value gives full opacity 1.0, so a bad attribute never stops the
   * parse. For example, "0.4" gives 0.4f and "abc" gives 1.0f.
   */
  public static float getOpacity(String opacity) {
    if (opacity==null) {
      return 1.0f;
    } 
    try {
      return Float.parseFloat(opacity);
    } catch (Exception e) {
      return 1.0f;
    }
  }  
  
  public void endElement(String uri, String localName, String qName) 
    throws SAXException {
  }

  /**
   * Gathers element text into the buffer. Nothing in this parser reads the buffer afterwards.
   */
  public void characters(char[] ch, int start, int length) 
    throws SAXException {
    buffer.append(ch, start, length);
  }

  public void error (SAXParseException e) throws SAXException {
    super.error(e);
  }
  
  public void fatalError(SAXParseException e) throws SAXException {
    super.fatalError(e);
  }
}
