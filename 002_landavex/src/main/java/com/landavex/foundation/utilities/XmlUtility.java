package com.landavex.foundation.utilities;

import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;

public class XmlUtility
{
  private final static Logger LOGGER = LoggerFactory.getLogger(XmlUtility.class);

  /**
   * Current time in the default time zone. Returns null when no DatatypeFactory can be created and
   * assertions are off.
   */
  public static XMLGregorianCalendar createDateTimeObject()
  {
    GregorianCalendar gcal = new GregorianCalendar();

    XMLGregorianCalendar xgcal = null;

    try {
      xgcal = DatatypeFactory.newInstance().newXMLGregorianCalendar(gcal);
    } catch (DatatypeConfigurationException ex) {
      // With assertions enabled this throws before the error is logged.
      assert false : "Failed to create new instance of XMLGregorianCalendar!";
      LOGGER.error("Failed to create XMLGregorianCalendar: " + ExceptionUtility.collectAll(ex));
    }

    return xgcal;
  }

  /**
   * _timeStamp is milliseconds since the epoch, shown in the default time zone. Returns null on
   * factory failure, as above.
   */
  public static XMLGregorianCalendar createDateTimeObject(long _timeStamp)
  {
    GregorianCalendar gcal = new GregorianCalendar();
    gcal.setTimeInMillis(_timeStamp);

    XMLGregorianCalendar xgcal = null;

    try {
      xgcal = DatatypeFactory.newInstance().newXMLGregorianCalendar(gcal);
    } catch (DatatypeConfigurationException ex) {
      assert false : "Failed to create new instance of XMLGregorianCalendar!";
      LOGGER.error("Failed to create XMLGregorianCalendar: " + ExceptionUtility.collectAll(ex));
    }

    return xgcal;
  }
  
  /**
   * Returns the value of a given attribute. The lookup is for the given attribute is ignoring its case.  
   * 
   * @param attributes (must not be null)
   * @param attributeName (must not be empty)
   * 
   * @return The value of the given attribute or null in case it was not found.
   */
  public static String getAttributeValueIgnoreCase(Attributes attributes, String attributeName)
  {
    assert attributes != null : "Parameter 'attributes' of method 'getAttributeValue' must not be null";
    assert attributeName != null && attributeName.length() > 0 : "Parameter 'attributeName' of method 'getAttributeValue' must not be empty";

    // Matches on the qualified name, prefix included, so 'xsi:type' is not found as 'type'. The
    // first match in attribute order wins.
    for (int counter = 0; counter < attributes.getLength(); ++counter) {
      if (attributes.getQName(counter).equalsIgnoreCase(attributeName)) {
        return attributes.getValue(counter);
      }
    }
    return null;
  }
}
