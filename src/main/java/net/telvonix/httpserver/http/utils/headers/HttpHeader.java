package net.telvonix.httpserver.http.utils.headers;

/**
 * One response header line, "Name: value" ended by HEADER_LINE_SEPARATOR. Headers whose value
 * is built on each call use the no-arg constructor and override toString.
 */
public abstract class HttpHeader {

    public static final String HEADER_LINE_SEPARATOR = "\r\n";

    private String mName;
    private String mValue;

    public HttpHeader() {
    }

    public HttpHeader(String pName, String pValue) {
        mName = pName;
        mValue = pValue;
    }

    @Override
    public String toString() {
        return mName + ": " + mValue + HEADER_LINE_SEPARATOR;
    }
}
