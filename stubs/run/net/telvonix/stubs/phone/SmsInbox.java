/*
 * Stand-in for the phone's SMS store and delivery: the system's content://sms provider (its inbox) and the
 * SMS_RECEIVED broadcast, which Robolectric does not have. An arriving message is put into the inbox and then
 * broadcast with its PDU, as the telephony system does. Runs and tests only.
 */
package net.telvonix.stubs.phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Usage:
 * <pre>
 * SmsInbox inbox = SmsInbox.install();              // content://sms answers from now on
 * inbox.receive(context, "10086", "您的余额12.50元"); // stored in the inbox, then SMS_RECEIVED is sent
 * </pre>
 */
public class SmsInbox extends ContentProvider {

    public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    // _id, address, body, date; newest last
    private final List<Object[]> inbox = new ArrayList<Object[]>();

    /** Registers the provider under the authority "sms". */
    public static SmsInbox install() {
        return Robolectric.setupContentProvider(SmsInbox.class, "sms");
    }

    /** A message arrives from the given number: stored in the inbox, then broadcast. */
    public void receive(Context context, String from, String body) {
        long now = System.currentTimeMillis();
        synchronized (inbox) {
            inbox.add(new Object[] {(long) inbox.size() + 1, from, body, now});
        }
        Intent intent = new Intent(ACTION_SMS_RECEIVED);
        intent.putExtra("pdus", new Object[] {deliverPdu(from, body, now)});
        intent.putExtra("format", "3gpp");
        context.sendBroadcast(intent);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[] {"_id", "address", "body", "date"};
        MatrixCursor cursor = new MatrixCursor(columns);
        if (!"inbox".equals(uri.getLastPathSegment()) && uri.getPathSegments().size() > 0) {
            return cursor;
        }
        List<Object[]> rows;
        synchronized (inbox) {
            rows = new ArrayList<Object[]>(inbox);
        }
        // the only order the app asks for is "_id desc"; otherwise oldest first
        boolean desc = sortOrder != null && sortOrder.replace(" ", "").equalsIgnoreCase("_iddesc");
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = rows.get(desc ? rows.size() - 1 - i : i);
            Object[] values = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                values[c] = column(row, columns[c]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static Object column(Object[] row, String name) {
        if ("_id".equals(name)) {
            return row[0];
        } else if ("address".equals(name)) {
            return row[1];
        } else if ("body".equals(name)) {
            return row[2];
        } else if ("date".equals(name)) {
            return row[3];
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/sms";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the inbox is filled by receive()");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * GSM SMS-DELIVER PDU (3GPP TS 23.040) with no SMSC address, the sender as a national number and the
     * body in UCS-2.
     */
    private static byte[] deliverPdu(String from, String body, long time) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);                 // no SMSC address
        out.write(0x04);                 // SMS-DELIVER, no more messages
        out.write(from.length());        // sender: digit count, type, swapped BCD digits
        out.write(0xA1);
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(0x00);                 // protocol identifier
        out.write(0x08);                 // UCS-2
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int[] stamp = {c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), 0};
        for (int v : stamp) {
            out.write((v % 10) << 4 | (v / 10));
        }
        byte[] text = body.getBytes(Charset.forName("UTF-16BE"));
        out.write(text.length);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }
}
