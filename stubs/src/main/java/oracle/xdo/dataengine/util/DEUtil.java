// Stand-in for the report publisher's data engine helper: whether a string is null or empty.
package oracle.xdo.dataengine.util;

public class DEUtil {
    public static boolean isNull(String value) {
        return value == null || value.length() == 0;
    }
}
