/*
 * Resolves a city code to guide-page URLs for loan conditions, loan process, loan materials,
 * extraction process and extraction materials, and reports whether a code belongs to the locally
 * calculable set. isSupportLocalCalc scans SUPPORT_LOCAL_CITYCODES. Each of the five getters
 * switches over the same four codes and picks that city's constant from one group. The array, the
 * four per-city constant groups and the five switches must be kept in step: a code added to only
 * one of them is reported as supported yet gets empty URLs, or the reverse. No state is kept
 * between calls.
 */
package com.lormevio.nets;

public class CalcGuideService {

    /**
     * 可进行计算的城市数组
     * code 参考 {@link com.lormevio.utils.Utility#getCityCode(Context)}
     */
    private static final String[] SUPPORT_LOCAL_CITYCODES = {"021", "0571", "010", "0755"};

    /**
     * 可进行本地计算的城市，目前支持坑定4大城市区域 北上杭深
     */
    public static boolean isSupportLocalCalc(String cityCode){
        // The match is an exact string comparison with the array entry as receiver. A null
        // cityCode therefore returns false instead of throwing. "21" or " 021" do not match "021".
        for (String code : SUPPORT_LOCAL_CITYCODES){
            if (code.equals(cityCode)){
                return true;
            }
        }
        return false;
    }

    /* ===========================上海==========================*/

    /**
     * 上海贷款准入条件
     */
    public static final String URL_LOAN_PREMISE = "http://guide.example/app/daikuan_tiaojian.html";
    /**
     * 上海贷款流程
     */
    public static final String URL_LOAN_PROCESS = "http://guide.example/app/daikuan_liucheng.html";
    /**
     * 上海贷款所需材料
     */
    public static final String URL_LOAN_REQUIRED = "http://guide.example/app/daikuan_cailiao.html";

    /**
     * 上海提取流程
     */
    public static final String URL_EXTRACT_PROCESS = "http://guide.example/app/tiqu_liucheng.html";

    /**
     * 上海提取材料
     */
    public static final String URL_EXTRACT_REQUIRED = "http://guide.example/app/tiqu_cailiao.html";

    /* ===========================北京==========================*/

    /**
     * 北京贷款准入条件
     */
    public static final String URL_LOAN_PREMISE_BJ = "http://guide.example/app/material/bj/daikuantiaojian_beijing.html";
    /**
     * 北京贷款流程
     */
    public static final String URL_LOAN_PROCESS_BJ = "http://guide.example/app/material/bj/daikuanliucheng_beijing.html";
    /**
     * 北京贷款所需材料
     */
    public static final String URL_LOAN_REQUIRED_BJ = "http://guide.example/app/material/bj/daikuancailiao_beijing.html";

    /**
     * 北京提取流程
     */
    public static final String URL_EXTRACT_PROCESS_BJ = "http://guide.example/app/material/bj/tiquliucheng_beijing.html";

    /**
     * 北京提取材料
     */
    public static final String URL_EXTRACT_REQUIRED_BJ = "http://guide.example/app/material/bj/tiqucailiao_beijing.html";

    /* ===========================深圳==========================*/

    /**
     * 深圳贷款准入条件
     */
    public static final String URL_LOAN_PREMISE_SZ = "http://guide.example/app/material/sz/daikuantiaojian_shenzhen.html";
    /**
     * 深圳贷款流程
     */
    public static final String URL_LOAN_PROCESS_SZ = "http://guide.example/app/material/sz/daikuanliucheng_shenzhen.html";
    /**
     * 深圳贷款所需材料
     */
    public static final String URL_LOAN_REQUIRED_SZ = "http://guide.example/app/material/sz/daikuancailiao_shenzhen.html";

    /**
     * 深圳提取流程
     */
    public static final String URL_EXTRACT_PROCESS_SZ = "http://guide.example/app/material/sz/tiquliucheng_shenzhen.html";

    /**
     * 深圳提取材料
     */
    public static final String URL_EXTRACT_REQUIRED_SZ = "http://guide.example/app/material/sz/tiqucailiao_shenzhen.html";

    /* ===========================杭州==========================*/

    /**
     * 杭州贷款准入条件
     */
    public static final String URL_LOAN_PREMISE_HZ = "http://guide.example/app/material/daikuan_tiaojian_hangzhou.html";
    /**
     * 杭州贷款流程
     */
    public static final String URL_LOAN_PROCESS_HZ = "http://guide.example/app/material/daikuan_liucheng_hangzhou.html";
    /**
     * 杭州贷款所需材料
     */
    public static final String URL_LOAN_REQUIRED_HZ = "http://guide.example/app/material/daikuan_cailiao_hangzhou.html";

    /**
     * 杭州提取流程
     */
    public static final String URL_EXTRACT_PROCESS_HZ = "http://guide.example/app/material/tiqu_liucheng_hangzhou.html";

    /**
     * 杭州提取材料
     */
    public static final String URL_EXTRACT_REQUIRED_HZ = "http://guide.example/app/material/tiqu_cailiao_hangzhou.html";


    /**
     * A code outside the four falls through every case and returns the empty string set above, so
     * "020" gives "". "0571" gives the _HZ constant, and "021" gives the unsuffixed constant
     * documented as Shanghai.
     */
    public static String getLoanPremiseUrl(String cityCode){
        String url = "";
        // A switch on a String calls its hashCode, so a null cityCode throws NullPointerException
        // here. isSupportLocalCalc, by contrast, returns false for null.
        switch (cityCode) {
            case "021":
                url = CalcGuideService.URL_LOAN_PREMISE;
                break;
            case "0571":
                url = CalcGuideService.URL_LOAN_PREMISE_HZ;
                break;
            case "010":
                url = CalcGuideService.URL_LOAN_PREMISE_BJ;
                break;
            case "0755":
                url = CalcGuideService.URL_LOAN_PREMISE_SZ;
                break;
        }
        
        return url;
    }

    /**
     * Same four-way lookup as getLoanPremiseUrl over the loan-process constants: empty result for
     * unknown codes, and an exception for null.
     */
    public static String getLoanProcessUrl(String cityCode){
        String url = "";
        switch (cityCode) {
            case "021":
                url = CalcGuideService.URL_LOAN_PROCESS;
                break;
            case "0571":
                url = CalcGuideService.URL_LOAN_PROCESS_HZ;
                break;
            case "010":
                url = CalcGuideService.URL_LOAN_PROCESS_BJ;
                break;
            case "0755":
                url = CalcGuideService.URL_LOAN_PROCESS_SZ;
                break;
        }
        return url;
    }

    /**
     * Loan-materials lookup with the same code-to-suffix mapping: "021" unsuffixed, "0571" _HZ,
     * "010" _BJ, "0755" _SZ.
     */
    public static String getLoanRequiredUrl(String cityCode){
        String url = "";
        switch (cityCode) {
            case "021":
                url = CalcGuideService.URL_LOAN_REQUIRED;
                break;
            case "0571":
                url = CalcGuideService.URL_LOAN_REQUIRED_HZ;
                break;
            case "010":
                url = CalcGuideService.URL_LOAN_REQUIRED_BJ;
                break;
            case "0755":
                url = CalcGuideService.URL_LOAN_REQUIRED_SZ;
                break;
        }
        return url;
    }

    /**
     * Extraction-process lookup with the identical fall-through: any code outside the four returns
     * "".
     */
    public static String getExtractProcessUrl(String cityCode){
        String url = "";
        switch (cityCode) {
            case "021":
                url = CalcGuideService.URL_EXTRACT_PROCESS;
                break;
            case "0571":
                url = CalcGuideService.URL_EXTRACT_PROCESS_HZ;
                break;
            case "010":
                url = CalcGuideService.URL_EXTRACT_PROCESS_BJ;
                break;
            case "0755":
                url = CalcGuideService.URL_EXTRACT_PROCESS_SZ;
                break;
        }
        return url;
    }

    /**
     * Extraction-materials lookup. Checking isSupportLocalCalc first guarantees a non-empty result
     * from any of the five getters, since they and the array recognise exactly the same four
     * codes.
     */
    public static String getExtractRequiredUrl(String cityCode){
        String url = "";
        switch (cityCode) {
            case "021":
                url = CalcGuideService.URL_EXTRACT_REQUIRED;
                break;
            case "0571":
                url = CalcGuideService.URL_EXTRACT_REQUIRED_HZ;
                break;
            case "010":
                url = CalcGuideService.URL_EXTRACT_REQUIRED_BJ;
                break;
            case "0755":
                url = CalcGuideService.URL_EXTRACT_REQUIRED_SZ;
                break;
        }
        return url;
    }

}
