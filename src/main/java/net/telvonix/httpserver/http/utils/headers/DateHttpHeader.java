package net.telvonix.httpserver.http.utils.headers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHttpHeader extends HttpHeader {

    @Override
    public String toString() {
        // Built on each call, so it carries the time of formatting, in RFC 1123 GMT
        // form.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return "Date: " + format.format(new Date()) + HEADER_LINE_SEPARATOR;
    }
}
