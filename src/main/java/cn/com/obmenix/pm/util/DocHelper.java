/*
 * Serializes a dom4j document's root element to compact UTF-8 XML bytes, returning null when
 * writing fails.
 */
package cn.com.obmenix.pm.util;

import java.io.StringWriter;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class DocHelper
{
  public static byte[] documentToBytes(Document document)
  {
    try
    {
      OutputFormat format = new OutputFormat();
      // No line breaks are added, and attributes are quoted with single quotes.
      format.setNewLineAfterDeclaration(false);
      format.setNewlines(false);
      format.setOmitEncoding(false);
      format.setAttributeQuoteCharacter('\'');
      StringWriter stringWriter = new StringWriter();
      XMLWriter xmlWriter = new XMLWriter(stringWriter, format);
      // Only the root element is written, so no XML declaration appears despite
      // setOmitEncoding(false).
      xmlWriter.write(document.getRootElement());
      xmlWriter.close();
      byte[] bytes = stringWriter.toString().getBytes("UTF-8");
      return bytes;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
}
