/*
 * Holds a single text value in a public field set by the constructor.
 */
package net.telvonix.mobile.chat.bean;

public class FaceText {

	public String text;

	public FaceText(String text) {
		this.text = text;
	}
}
