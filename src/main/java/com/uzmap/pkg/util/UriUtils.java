/*
 * Reads content-provider data for a Uri through the app context's ContentResolver. getPathFromUri
 * fetches the media DATA column. getContactInfo looks up a contact's display name and phone number
 * and packs them, with a status flag, into JsonParams.
 */
package com.uzmap.pkg.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.uzmap.pkg.common.util.StringUtils;
import com.uzmap.pkg.uzcore.AppRuntime;
import com.uzmap.pkg.uzcore.external.JsonParams;
import com.uzmap.pkg.uzcore.external.ViewUtils;

@SuppressWarnings("All")
public final class UriUtils {
    /**
     * Returns the DATA column of the first row. It returns null if the query gives no cursor or
     * the column is missing. An empty cursor makes getString throw, and the catch turns that into
     * null. The cursor is closed either way.
     */
    public static String getPathFromUri(Uri uri) {
        Context context = AppRuntime.getInstance().getContext();
        String path = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, proj,
                null, null, null);
        if (cursor != null) {
            try {
                // A missing DATA column throws here, and the catch below leaves path null.
                int index = cursor.getColumnIndexOrThrow(proj[0]);
                cursor.moveToFirst();
                path = cursor.getString(index);
            } catch (Exception e) {
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    public static JsonParams getContactInfo(Uri uri) {
        String name = "";
        String phone = "";
        boolean status = true;
        Context context = AppRuntime.getInstance().getContext();
        // The do/while(false) lets a null uri break out to the shared result code, which then
        // reports status false with empty name and phone.
        do {
            if (uri == null) {
                status = false;
                break;
            }

            ContentResolver cr = context.getContentResolver();
            Cursor cursor = null;
            // Below API 11 the whole row is queried with no projection. Otherwise the query
            // selects _ID, display name and number, where _ID equals the Uri's last path segment.
            if (ViewUtils.sdkInt < 11) {
                cursor = cr.query(uri, null, null, null, null);
            } else {
                // The last path segment is taken as the contact id; for example a Uri ending in
                // /42 gives 42.
                String path = uri.getLastPathSegment();
                cursor = cr.query(uri, new String[] {
                        ContactsContract.Contacts._ID,
                        ContactsContract.PhoneLookup.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER },
                        ContactsContract.Contacts._ID + "=?", new String[] { path },
                        null);
            }

            // An empty cursor leaves name and phone empty, but the cursor is still closed below.
            if (cursor != null && cursor.moveToFirst()) {
                int fieldId = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                int nameId = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                int phoneId = cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                // A column is used only when its index is above 0. A missing column gives -1 and
                // leaves the field empty.
                if (nameId > 0) {
                    name = cursor.getString(nameId);
                }
                if (phoneId > 0) {
                    phone = cursor.getString(phoneId);
                } else {
                    // When the row has no usable phone column, the number comes from the phone
                    // data table, matched by CONTACT_ID. Only the first matching row is read.
                    String id = cursor.getString(fieldId);
                    Cursor phones = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id,
                            null,
                            null);
                    if (phones != null && phones.moveToFirst()) {
                        phone = phones
                                .getString(phones
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    if (phones != null) {
                        phones.close();
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } while (false);

        // status stays true only if the uri was non-null and both fields are non-empty. For
        // example, a contact with a name but no number gives status false, with name still filled
        // in.
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(phone)) {
            status = false;
        }
        // The result always holds status, name and phone, and the strings default to empty rather
        // than null when not found.
        JsonParams params = new JsonParams();
        params.put("status", status);
        params.putValue("name", name);
        params.putValue("phone", phone);
        return params;
    }
}
