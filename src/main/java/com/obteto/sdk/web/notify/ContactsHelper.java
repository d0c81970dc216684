/*
 * Looks up a phone number's contact display name via the phone-lookup filter, returning null when
 * the query yields no cursor or no row.
 */
package com.obteto.sdk.web.notify;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * 通讯录查询
 */
public class ContactsHelper {

    /**
     * 根据号码查联系人名称, 没有则返回 null
     */
    public static String getNameByPhone(Context context, String phoneNumber) {
        // Encoding keeps characters such as + or # inside the single appended path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Column 0 is the sole projected column, and only the first matching row is read.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
