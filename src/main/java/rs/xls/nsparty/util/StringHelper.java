package rs.xls.nsparty.util;

public class StringHelper {

    /**
     * Parsing an int value from a string.
     * Provide the default value to return if the parsing fails.
     */
    public static int parseIntDefault(String text, int defVal) {
        int ret;
        try {
            ret = Integer.parseInt(text);
        } catch (Exception ex) {
            ret = defVal;
        }

        return ret;
    }

    /**
     * Null or malformed text yields defVal.
     */
    public static float parseFloatDefault(String text, float defVal){
        float ret;
        try {
            ret = Float.parseFloat(text);
        } catch (Exception ex) {
            ret = defVal;
        }

        return ret;
    }
}
