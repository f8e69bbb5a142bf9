/*
 * Holds three separate helpers. loadServices yields a one-element iterator over a new
 * DefaultService. readBlobs joins the first column of every remaining cursor row into one byte
 * array, in row order. parseRecord reads one JSON object into a RouteRule, skipping unknown keys
 * and failing when name, importance or frames is absent.
 */
package app.settings;

import android.database.Cursor;
import android.util.JsonReader;
import app.coroutines.DefaultService;
import app.database.CursorReader;
import app.json.JsonCodec;
import app.model.FrameList;
import app.model.RouteRule;
import app.serialization.JsonLogger;
import app.storage.StoreLogger;
import app.text.StringFormatter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.internal.i_2;

/**
 * Library code that R8 merged into RoutingTabConfigStrategy
 * (kotlinx.coroutines service loading, datatransport SQLite event store, Firebase Crashlytics report JSON);
 * kept out of the build: it does not compile against the public library API.
 */
final class RoutingTabConfigStrategyLibraryCode {
    /**
     * Provides only DefaultService. Any failure while building it is rethrown as
     * ServiceConfigurationError, the same error ServiceLoader raises.
     */
    public static Iterator loadServices() {
        try {
            return Arrays.asList(new i_2[]{new DefaultService()}).iterator();
        } catch (Throwable th2) {
            throw new ServiceConfigurationError(th2.getMessage(), th2);
        }
    }

    @Override // app.database.CursorReader.CursorConverter
    public Object readBlobs(Object obj) {
        Cursor cursor = (Cursor) obj;
        StoreLogger log = CursorReader.LOG;
        ArrayList arrayList = new ArrayList();
        int i = 0;
        // First pass: reads each row's blob from column 0 and sums the lengths to size the result,
        // so rows of 3, 5 and 2 bytes give 10. The cursor is only advanced from where it stands
        // and is never closed here.
        while (cursor.moveToNext()) {
            byte[] blob = cursor.getBlob(0);
            arrayList.add(blob);
            i += blob.length;
        }
        // With no rows left the total is 0 and an empty array is returned.
        byte[] bArr = new byte[i];
        int i2 = 0;
        // Second pass: copies each chunk at the running offset, so chunks of 3, 5 and 2 bytes land
        // at offsets 0, 3 and 8.
        for (int i3 = 0; i3 < arrayList.size(); i3++) {
            byte[] bArr2 = (byte[]) arrayList.get(i3);
            System.arraycopy(bArr2, 0, bArr, i2, bArr2.length);
            i2 += bArr2.length;
        }
        return bArr;
    }

    @Override // app.json.JsonCodec.FrameJsonAdapter
    public Object parseRecord(JsonReader jsonReader) throws IOException {
        JsonLogger jsonLogger = JsonCodec.LOG;
        // The reader must sit at the start of an object; the endObject call after the loop leaves
        // it just past that object.
        jsonReader.beginObject();
        String str = null;
        // Boxed so that null can mark importance as not yet seen, since 0 is a valid value.
        Integer num = null;
        FrameList list = null;
        while (jsonReader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last occurrence wins.
            String nextName = jsonReader.nextName();
            // 65535 means no known key. hashCode only picks a candidate, and equals confirms it,
            // because different keys can share a hash.
            char c = 65535;
            switch (nextName.hashCode()) {
                case 3373707:
                    if (nextName.equals("name")) {
                        c = 0;
                        break;
                    }
                    break;
                case 565789911:
                    if (nextName.equals("importance")) {
                        c = 1;
                        break;
                    }
                    break;
                case 1064479516:
                    if (nextName.equals("frames")) {
                        c = 2;
                        break;
                    }
                    break;
            }
            switch (c) {
                case 0:
                    str = jsonReader.nextString();
                    if (str != null) {
                        break;
                    } else {
                        throw new NullPointerException("Null name");
                    }
                case 1:
                    num = Integer.valueOf(jsonReader.nextInt());
                    break;
                case 2:
                    ArrayList arrayList = new ArrayList();
                    jsonReader.beginArray();
                    while (jsonReader.hasNext()) {
                        arrayList.add(JsonCodec.readFrame(jsonReader));
                    }
                    jsonReader.endArray();
                    // An empty frames array still counts as present.
                    list = new FrameList<>(arrayList);
                    break;
                default:
                    // skipValue also skips whole nested objects or arrays, so extra fields of any
                    // shape are ignored.
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        // str2 grows by a space and a name for each missing key, and it stays empty only when all
        // three were read.
        String str2 = "";
        if (str == null) {
            str2 = " name";
        }
        if (num == null) {
            str2 = str2.concat(" importance");
        }
        if (list == null) {
            str2 = StringFormatter.join(str2, " frames");
        }
        // Each missing key is named in the message. For example, missing name and importance gives
        // "Missing required properties: name importance".
        if (str2.isEmpty()) {
            // num cannot be null here, because an empty str2 means importance was read.
            return new RouteRule(str, num.intValue(), list);
        }
        throw new IllegalStateException("Missing required properties:".concat(str2));
    }
}
