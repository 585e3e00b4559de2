/*
 * Runs a single background reverse-geocoding request. run picks one of two lookups by the type
 * byte. Each lookup builds a query URL from the first three entries set through setHttpParam,
 * parses the XML reply with DOM, and writes the district, city and province text into the shared
 * MyGlobal address component. The outcome, "ok" or "no", is posted to the caller's Handler in a
 * Bundle under "content", together with "type" so the receiver can tell which lookup finished.
 * setHttpParam must be called before start, because both lookups index the parameter list
 * directly.
 */
package com.selrivo.controll;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MyThread_city extends Thread {
	/**
	 * The location, output and key parameters are appended straight after this prefix with no
	 * URL-encoding.
	 */
	public static String MyLocation_Url = "http://api.map.baidu.com/geocoder?";

	/**
	 * Values of the type byte. run ignores any other value and then posts no message at all.
	 */
	public final static byte STATE_MYLOCATION = 63;
	public final static byte STATE_HUTONGLOCATION = 64;
	
	Handler handler = null;
	Context mContext = null;
	byte type = 0;
	/**
	 * Entries are read by position: 0 is the location, 1 the output format and 2 the key. A null
	 * list or fewer than three entries throws while the URL is built, before either lookup's try
	 * block.
	 */
	ArrayList<HttpParams> myHttpParams = null;
	
	public MyGlobal global = null;
	
	public MyThread_city(Context c, Handler h, byte t) {
		mContext = c;
		handler = h;
		type = t;
		
		global = (MyGlobal)mContext.getApplicationContext();
	}
	
	@Override
	public void run() {
		if ( type == STATE_MYLOCATION )
			gotoHandler(getMyLocation());
		else if ( type == STATE_HUTONGLOCATION )
			gotoHandler(getHutongLocation());
	}
	
	/**
	 * Encodes the string to bytes with encodeIn, then decodes those bytes with encodeOut. For
	 * example, ISO-8859-1 in and UTF-8 out turns text whose chars carry raw UTF-8 bytes back into
	 * readable text. An unknown charset name throws UnsupportedEncodingException.
	 */
	public static String EncodeStr(String str, String encodeIn, String encodeOut)
		throws UnsupportedEncodingException{
		String result = "";
		result = new String(str.getBytes(encodeIn), encodeOut);
		return result;
	}
	
	private void gotoHandler(String result) {
		// The Message comes from this handler, so the Bundle is delivered on the handler's thread;
		// the byte type is widened to an int under "type".
		Message message = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("type", type);
		b.putString("content", result);
		message.setData(b);
		handler.sendMessage(message);
	}
	
	/**
	 * Same parsing as getMyLocation, but without its null checks. The first GeocoderSearchResponse
	 * element whose district, city and province all have child nodes supplies the result.
	 */
	public String getHutongLocation() {
		String result = "no";
		String strHutongLocation = MyLocation_Url + "location=" + myHttpParams.get(0).value + "&output=" + myHttpParams.get(1).value + "&key=" + myHttpParams.get(2).value;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// refuse DOCTYPE declarations so no external entities are resolved
			try {
				// If the parser rejects this feature, the exception is swallowed and parsing goes
				// ahead without it.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
		
			// Given a String, parse treats it as a URI and fetches it, so the network request runs
			// on this thread.
			Document doc = builder.parse(strHutongLocation);
			doc.getDocumentElement().normalize();
			NodeList headNodeList = doc.getElementsByTagName("GeocoderSearchResponse");
			for (int i = 0; i < headNodeList.getLength(); i++) {
                Node headNode = headNodeList.item(i);
                if (headNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element headLineElement = (Element) headNode;
                    
                    NodeList expElement = headLineElement.getElementsByTagName("district");                    
                    // item(0) is null when the reply lacks the element, so getChildNodes then
                    // throws and the outer catch returns "no".
                    Element subItem = (Element) expElement.item(0);
                    NodeList subElement2 = subItem.getChildNodes();
                    
                    NodeList lvElement = headLineElement.getElementsByTagName("city");
                    Element subItem1 = (Element) lvElement.item(0);
                    NodeList subElement3 = subItem1.getChildNodes();
                    
                    NodeList proElement = headLineElement.getElementsByTagName("province");
                    Element subItem2 = (Element) proElement.item(0);
                    NodeList subElement4 = subItem2.getChildNodes();
                    
                    // All three elements need a child node. If any is empty, this response element
                    // is skipped, and "no" is returned once the loop ends.
                    if ( subElement2.getLength() > 0 && subElement3.getLength() > 0 && subElement4.getLength() > 0 ) {
                    	// The shared fields are written only after all three checks pass, so a
                    	// lookup that fails never stores a partial address.
                    	global.m_addressComponent.district = subElement2.item(0).getNodeValue();
                     
                    	global.m_addressComponent.city = subElement3.item(0).getNodeValue();
                    	
                    	global.m_addressComponent.province = subElement4.item(0).getNodeValue();
                    	return "ok";
                    }
                }
            }
			return "no";
		} catch (Exception e) {
			result = "no";
		}  
		return result;
	}
	
	/**
	 * Differs from getHutongLocation only by the null checks on the document and the node list;
	 * "ok" means an address was stored in the global object.
	 */
	public String getMyLocation() {
		String result = "no";
		String strMyLocation = MyLocation_Url + "location=" + myHttpParams.get(0).value + "&output=" + myHttpParams.get(1).value + "&key=" + myHttpParams.get(2).value;
		
		try {				 
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// refuse DOCTYPE declarations so no external entities are resolved
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			Document doc = builder.parse(strMyLocation);
			if (doc == null) {
				result = "no";
			} else {				  
				// normalize merges adjacent text nodes, so each element's first child holds its
				// full text.
				doc.getDocumentElement().normalize();
				NodeList headNodeList = doc.getElementsByTagName("GeocoderSearchResponse");
				if (headNodeList != null) {					
					for (int i = 0; i < headNodeList.getLength(); i++) {
		                Node headNode = headNodeList.item(i);		                
		                if (headNode.getNodeType() == Node.ELEMENT_NODE) {
		                    Element headLineElement = (Element) headNode;		                   		                     
		                    
		                    NodeList expElement = headLineElement.getElementsByTagName("district");
		                    Element subItem = (Element) expElement.item(0);
		                    NodeList subElement2 = subItem.getChildNodes();
		                    
		                    NodeList lvElement = headLineElement.getElementsByTagName("city");
		                    Element subItem1 = (Element) lvElement.item(0);
		                    NodeList subElement3 = subItem1.getChildNodes();
		                    
		                    NodeList proElement = headLineElement.getElementsByTagName("province");
		                    Element subItem2 = (Element) proElement.item(0);
		                    NodeList subElement4 = subItem2.getChildNodes();
		                    
		                    if ( subElement2.getLength() > 0 && subElement3.getLength() > 0 && subElement4.getLength() > 0 ) {
		                    	global.m_addressComponent.district = subElement2.item(0).getNodeValue();
		                    	global.m_addressComponent.city = subElement3.item(0).getNodeValue();
		                    	global.m_addressComponent.province = subElement4.item(0).getNodeValue();
		                    	return "ok";
		                    }
		                }
		            }
					return "no";
				} else {
					result = "no";
				}
			}			
		} catch (Exception e) {			
			result = "no";
		} 
		return result;
	}
	
	/**
	 * Keeps the caller's list itself, so later changes to it are seen when the lookup runs.
	 */
	public void setHttpParam(ArrayList<HttpParams> param) {
		myHttpParams = param;
	}
}
