/*
 * Checks DeviceInfo's static helpers: reading ";KEY=" fields out of a reply record, escaping text
 * for the wire, hashing a password, and date arithmetic on yyyymmdd integers.
 */
package app.net.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceInfoTest {

    @Test
    public void replyFields() {
        String record = ";T=2;UI=5;I=7;N=ann;A=";
        assertEquals(7, DeviceInfo.getInt(record, ";I="));
        // The leading ";" is part of the key, so ";I=" does not match inside ";UI="; a missing key
        // reads as 0.
        assertEquals(0, DeviceInfo.getInt(";UI=5", ";I="));
        // A value that is not numeric also reads as 0.
        assertEquals(0, DeviceInfo.getInt(";T=x", ";T="));
        assertEquals("ann", DeviceInfo.getString(record, ";N="));
        assertEquals("", DeviceInfo.getString(record, ";A="));
        // A missing string field reads as "", the same as an empty one.
        assertEquals("", DeviceInfo.getString(record, ";M="));
    }

    @Test
    public void encodings() {
        String text = "a;b|c/d=e ñ%";
        String wire = DeviceInfo.encode(text);
        // The encoded form contains none of the separators ";", "|", "/" or "=", so it can sit
        // inside a record.
        assertFalse(wire.matches(".*[;|/=].*"));
        assertEquals(text, DeviceInfo.decode(wire));
        assertNull(DeviceInfo.decodeData("A"));
        // The expected value is the standard SHA-1 digest of "abc", in lowercase hex.
        assertEquals("a9d6c8324dd7c13bf798e82164c14c0bfe27f39f", DeviceInfo.hashPassword("abc"));
    }

    @Test
    public void dates() {
        // The arguments are date, days, months, years. Adding a month to the 31st of January
        // clamps to the last day of February, which is the 29th in a leap year.
        assertEquals(20240229, DeviceInfo.addToDate(20240131, 0, 1, 0));
        assertEquals(20250228, DeviceInfo.addToDate(20240229, 0, 0, 1));
        assertEquals(20250101, DeviceInfo.addToDate(20241231, 1, 0, 0));
        // A day that does not exist in its month gives 0, and so does an input of 0.
        assertEquals(0, DeviceInfo.addToDate(20240230, 1, 0, 0));
        assertEquals(0, DeviceInfo.addToDate(0, -1, 0, 0));
        DeviceInfo.WeekRange range = new DeviceInfo.WeekRange();
        DeviceInfo.getWeekRange(20240317, range);
        // For a Sunday, the range runs from the Monday six days before it to that same Sunday.
        assertEquals(20240311, range.start);
        assertEquals(20240317, range.end);
        // The month field is zero-based, so March gives 2.
        assertEquals(2, DeviceInfo.toTime(20240315).month);
    }
}
