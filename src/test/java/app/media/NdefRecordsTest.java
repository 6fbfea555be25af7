package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The NDEF rules of the NFC code: how records are parsed into the script's {type, data, mimeType}
 * (101 text, 102 URI, 103 MIME) and how the script's records are encoded.
 */
@RunWith(RobolectricTestRunner.class)
public class NdefRecordsTest {

    private static LuaTable record(double type, Object data) {
        LuaTable record = new LuaTable();
        record.setTable("type", type);
        record.setTable("data", data);
        return record;
    }

    private static LuaTable records(LuaTable... records) {
        LuaTable list = new LuaTable();
        for (LuaTable record : records) {
            list.add(record);
        }
        return list;
    }

    @Test
    public void textRecordsAreReadByTheirStatusByte() throws Exception {
        // UTF-8, language "fr".
        byte[] utf8 = "\u0002frbonjour".getBytes(StandardCharsets.UTF_8);
        // Bit 7 set: UTF-16, language "en".
        byte[] text16 = "hi".getBytes(StandardCharsets.UTF_16);
        byte[] utf16 = new byte[3 + text16.length];
        utf16[0] = (byte) 0x82;
        utf16[1] = 'e';
        utf16[2] = 'n';
        System.arraycopy(text16, 0, utf16, 3, text16.length);
        assertEquals("bonjour", NfcTextParser.parse(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, null, utf8)).getData());
        assertEquals("hi", NfcTextParser.parse(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, null, utf16)).getData());

        // A language code longer than the payload, or no payload at all.
        assertThrows(NfcParseException.class, () -> NfcTextParser.parse(
                new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, null, new byte[]{5, 'e', 'n'})));
        assertThrows(NfcParseException.class, () -> NfcTextParser.parse(
                new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, null, new byte[0])));
    }

    @Test
    public void aMessageKeepsTextUriAndMimeRecordsAndRefusesOtherKinds() throws Exception {
        NdefRecord poster = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_SMART_POSTER, null, new byte[]{1});
        List<ParsedRecord> parsed = NfcMessageParser.parseMessage(new NdefMessage(
                NdefRecord.createTextRecord("en", "one"), poster, NdefRecord.createUri("https://www.example.com/x")));
        List<String> seen = new ArrayList<>();
        for (ParsedRecord record : parsed) {
            seen.add(record.getDataType() + " " + record.getData());
        }
        // Other well-known records are left out; the URI comes back with its prefix.
        assertEquals("[101 one, 102 https://www.example.com/x]", seen.toString());

        assertThrows(NfcParseException.class, () -> NfcMessageParser.parseMessage(new NdefMessage(
                NdefRecord.createTextRecord("en", "one"), NdefRecord.createApplicationRecord("com.example"))));
    }

    @Test
    public void scriptRecordsAreEncodedByTheirType() throws Exception {
        List<NdefRecord> encoded = NfcRecordCodec.toNdefRecords(records(record(101, "text"), record(102, "https://www.example.com/y")));
        NdefRecord text = encoded.get(0);
        assertEquals(NdefRecord.TNF_WELL_KNOWN, text.getTnf());
        // The device's language, then the text.
        String language = Locale.getDefault().getLanguage();
        assertEquals(language.length(), text.getPayload()[0]);
        assertEquals(language + "text", new String(text.getPayload(), 1, text.getPayload().length - 1, StandardCharsets.UTF_8));
        // "https://www." is the URI prefix code 2.
        assertEquals(2, encoded.get(1).getPayload()[0]);
        assertEquals("https://www.example.com/y", encoded.get(1).toUri().toString());

        // A script's record comes back as it was written.
        LuaTable back = NfcRecordCodec.toLuaTable(NfcMessageParser.parseMessage(new NdefMessage(encoded.get(0))).get(0));
        assertEquals(101, back.getTable("type"));
        assertEquals("text", back.getTable("data"));
        assertFalse(back.map.containsKey("mimeType"));

        // A MIME record needs its mimeType and RawBytes; other types are refused whole.
        assertThrows(NfcParseException.class, () -> NfcRecordCodec.toNdefRecords(records(record(103, "x"))));
        assertThrows(NfcParseException.class, () -> NfcRecordCodec.toNdefRecords(records(record(101, "ok"), record(104, "x"))));
    }
}
