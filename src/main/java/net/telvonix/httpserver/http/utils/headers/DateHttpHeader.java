package net.telvonix.httpserver.http.utils.headers;

import java.util.Date;

public class DateHttpHeader extends HttpHeader {

    @Override
    public String toString() {
        // Built on each call, so it carries the time of formatting, in Date's default toString
        // form.
        return "Date: " + new Date() + HEADER_LINE_SEPARATOR;
    }
}
