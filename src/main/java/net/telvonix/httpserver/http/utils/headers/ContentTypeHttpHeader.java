/*
 * A header whose name is always Content-type and whose value is the media type passed in.
 */
package net.telvonix.httpserver.http.utils.headers;

public class ContentTypeHttpHeader extends HttpHeader {

    private static final String HEADER_CONTENT_TYPE = "Content-type";

    public ContentTypeHttpHeader(String pType) {
        super(HEADER_CONTENT_TYPE, pType);
    }
}
