package talbevex.finance.fixedassets;

/**
 * Every field is static, so this state is shared by all callers in the class loader and keeps its
 * last assigned value until something overwrites it.
 */
public class FixedAssetsApp {

    public static int idVoucherType = 0;
    /**
     * These start as null, unlike the empty-string fields below, so callers must check for null
     * before using them.
     */
    public static String sVoucherType, sVoucherNo;
    public static String sAssetsName = new String(), sAssetsNamea = new String();
    public static String sCorpPle = new String(), sCorpPlea = new String();
    public static String sClassesid = new String(),
                         sClassesName = new String();

    public static boolean isCorpPleMode = true, isClassesMode = false;
    public static boolean isPreviewMode = false, isAcpflMode = false;
    public static String valueGroupingOrderSort;
    public static String idKeepBcode = "", nameKeepBcode = "";
    public static String idAcpfl = "";
    public static String  conText = "";
    public static int[] selIndex;
    public static Object[] ob;

}
