package net.telvonix.mobile.photo.app;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SeterHander extends DefaultHandler{
	
	private Seter seter = null;
	private String tagName = null;
	
	public SeterHander(Seter seter) {
		this.seter = seter;
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		// SAX may split one text node over several calls, and each call overwrites the field.
		// Numbers must be bare digits; whitespace makes parseInt throw.
		String temp = new String(ch,start,length);
		if("size".equals(tagName)){
			seter.size = Integer.parseInt(temp);
		}else if("time".equals(tagName)){
			seter.time = Integer.parseInt(temp);
		}else if("recy".equals(tagName)){
			seter.recy = Boolean.parseBoolean(temp);
		}else if("path".equals(tagName)){
			seter.setPath(temp);
		}		
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("seter".equals(localName)) {
		}
		// Clearing tagName stops text between elements from being applied to the last tag.
		tagName = "";
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// localName is filled only by a namespace-aware parser.
		tagName = localName;
		if (localName.equals("seter")) {
		}
		super.startElement(uri, localName, qName, attributes);
	}


}
