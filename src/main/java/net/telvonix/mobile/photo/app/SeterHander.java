package net.telvonix.mobile.photo.app;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SeterHander extends DefaultHandler{
	
	private Seter seter = null;
	private String tagName = null;
	private StringBuilder text = new StringBuilder();
	
	public SeterHander(Seter seter) {
		this.seter = seter;
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		// SAX may split one text node over several calls, so the chunks are collected and applied in endElement.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Numbers must be bare digits; whitespace makes parseInt throw.
		String temp = text.toString();
		text.setLength(0);
		// An empty element leaves the setting as it was.
		if(temp.length() == 0){
		}else if("size".equals(tagName)){
			seter.size = Integer.parseInt(temp);
		}else if("time".equals(tagName)){
			seter.time = Integer.parseInt(temp);
		}else if("recy".equals(tagName)){
			seter.recy = Boolean.parseBoolean(temp);
		}else if("path".equals(tagName)){
			seter.setPath(temp);
		}		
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
		text.setLength(0);
		if (localName.equals("seter")) {
		}
		super.startElement(uri, localName, qName, attributes);
	}


}
