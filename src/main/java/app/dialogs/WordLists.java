/*
 * Holds three fixed lists of string codes. basicCodes has 78 entries, and allCodes has the same 78
 * in the same order followed by 21 more. extendedCodes has 60 entries, all of them also in
 * basicCodes but in a different order.
 */
package app.dialogs;

public class WordLists {
    /**
     * Not sorted: A02 precedes A01 and H05 sits among the C and L codes, so it must not be
     * searched as a sorted array.
     */
    public static final String[] basicCodes = new String[]{
            "A02", "A04", "A01", "A03", "B04", "B01", "B03", "B05",
            "C02", "C03", "C04", "E01", "H05", "L01", "L02", "L03",
            "D01", "D02", "D03", "D05",
            "E02", "E04", "E05",
            "F01", "F02", "F03", "F04", "F05",
            "G01", "G03", "G05",
            "H01", "H02",
            "I01", "I02", "I03",
            "J01", "J02", "J03", "J04",
            "K01", "K02", "K03",
            "M01", "M02", "M04",
            "O01", "O05",
            "FA01", "FA05",
            "FB01", "FB02", "FB03", "FB04",
            "FC01", "FC04",
            "FD01", "FD02", "FD03", "FD05",
            "FE01", "FE02", "FE04", "FE05",
            "FG01", "FG04",
            "FH01", "FH02", "FH03", "FH04", "FH05",
            "FI02", "FI03",
            "N01", "N02", "N03", "N04", "N05"
    };
    /**
     * Ordered differently from basicCodes, with A01 first, and holds no N codes, so a position in
     * one array does not point to the same code in the other.
     */
    public static final String[] extendedCodes = new String[]{
            "A01", "A02", "A04", "B01", "B03", "B05", "C02", "C04",
            "D01", "D02", "D03",
            "E01", "E02", "E04", "E05",
            "F01", "F02", "F03", "F04", "F05",
            "FA01", "FA05", "FB01", "FB02", "FB03", "FC01", "FC04",
            "FD01", "FD02", "FD03", "FE01", "FE02", "FE04",
            "FG01", "FG04", "FH01", "FH02", "FH03", "FH05", "FI02", "FI03",
            "G01", "G03", "G05", "H01", "H02", "H05",
            "I01", "I03", "J01", "J03",
            "K01", "K03", "L01", "L02", "L03",
            "M01", "M02", "O01", "O05"
    };
    /**
     * Its first 78 entries match basicCodes entry for entry, and the trailing JD, AV and ZH codes
     * appear only here, so keep the two arrays in step when editing the shared part.
     */
    public static final String[] allCodes = new String[]{
            "A02", "A04", "A01", "A03", "B04", "B01", "B03", "B05",
            "C02", "C03", "C04", "E01", "H05", "L01", "L02", "L03",
            "D01", "D02", "D03", "D05",
            "E02", "E04", "E05",
            "F01", "F02", "F03", "F04", "F05",
            "G01", "G03", "G05",
            "H01", "H02",
            "I01", "I02", "I03",
            "J01", "J02", "J03", "J04",
            "K01", "K02", "K03",
            "M01", "M02", "M04",
            "O01", "O05",
            "FA01", "FA05",
            "FB01", "FB02", "FB03", "FB04",
            "FC01", "FC04",
            "FD01", "FD02", "FD03", "FD05",
            "FE01", "FE02", "FE04", "FE05",
            "FG01", "FG04",
            "FH01", "FH02", "FH03", "FH04", "FH05",
            "FI02", "FI03",
            "N01", "N02", "N03", "N04", "N05",
            "JD01", "JD02",
            "AV01", "AV03", "AV04", "AV05", "AV06", "AV07", "AV08", "AV09", "AV11", "AV12",
            "ZH01", "ZH02", "ZH03", "ZH04", "ZH05", "ZH06", "ZH07", "ZH08", "ZH09"
    };
}
