/*
 * Builds a handler for a contact scan result and records which of four actions the contact's data
 * supports. The constructor casts the result to AddressBookParsedResult, so it must only be given
 * address-book results, as ResultHandler.createHandler does. It then marks each action slot and
 * counts the true ones in presentCount.
 */
package com.calvitia.andoind.scan_n_track.result;

import android.app.Activity;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.calvitia.andoind.scan_n_track.business.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class AddressBookResultHandler extends BaseResultHandler {
    /**
     * Four date patterns, compact and dashed, each with and without a time; they are static, so
     * every instance uses the same formatter objects.
     */
    private static final DateFormat[] dateFormats =
            {new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH),
                    new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH),
                    new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH),
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)};

    private final boolean[] presentFields;
    private int presentCount;


    static {
        // Strict parsing makes a formatter reject out-of-range fields instead of rolling them
        // over, e.g. month 13.
        for (DateFormat format : dateFormats) {
            format.setLenient(false);
        }
    }

    /**
     * Label resources in the same order as the presentFields slots: contact, address, phone,
     * email.
     */
    private static final int[] actionLabels = {
            R.string.button_add_contact,
            R.string.button_show_map,
            R.string.button_dial,
            R.string.button_email
    };

    public AddressBookResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
        AddressBookParsedResult addressResult = (AddressBookParsedResult) result;
        String[] addresses = addressResult.getAddresses();
        String[] phones = addressResult.getPhoneNumbers();
        String[] emails = addressResult.getEmails();
        presentFields = new boolean[4];
        presentFields[0] = true; // Save contact always works
        // Slot 1 needs a non-empty first element of getAddresses(); slots 2 and 3 only need a non-empty
        // array.
        presentFields[1] = addresses != null && addresses.length > 0 && addresses[0] != null && !addresses[0].isEmpty();
        presentFields[2] = phones != null && phones.length > 0;
        presentFields[3] = emails != null && emails.length > 0;
        // Example: with only getPhoneNumbers() non-empty, slots 0 and 2 are true and presentCount is 2.
        presentCount = 0;
        for (int i = 0; i < 4; i++) {
            if (presentFields[i]) {
                presentCount++;
            }
        }
    }

}
