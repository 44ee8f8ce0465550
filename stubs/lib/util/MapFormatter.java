// Stand-in for the Google Analytics map formatter (renamed util.MapFormatter): renders a map as text, e.g. "{a=b, c=d}".
package util;

import java.util.Map;

public final class MapFormatter {
    public static String format(Map map) {
        return String.valueOf(map);
    }
}
