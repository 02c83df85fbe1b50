/*
 * Event bundling a banner-update flag, a banner version and three strings of loan data, all set by
 * the constructor and exposed through getters and setters.
 */
package com.lormevio.busevents;

/**
 * 贷款配置数据更新
 */
public class LoanDataUpdateEvent {
    /**
     * The constructor always assigns this from its argument, so the true default never survives
     * construction.
     */
    private boolean isUpdateBanner = true;
    private int bannerVer;
    private String bannerListStr;
    private String loanProStr;
    private String loanNormalStr;

    /**
     * Arguments map by position: verCode goes to bannerVer, loanProducts to loanProStr and
     * quickLoans to loanNormalStr, so the getter names differ from the parameter names.
     */
    public LoanDataUpdateEvent (boolean isUpdateBanner,int verCode, String bannerListStr, String loanProducts
            ,String quickLoans) {
        this.isUpdateBanner = isUpdateBanner;
        this.bannerVer = verCode;
        this.bannerListStr = bannerListStr;
        this.loanProStr = loanProducts;
        this.loanNormalStr = quickLoans;
    }

    public boolean isUpdateBanner() {
        return isUpdateBanner;
    }

    public void setUpdateBanner(boolean updateBanner) {
        isUpdateBanner = updateBanner;
    }

    public int getBannerVer() {
        return bannerVer;
    }

    public void setBannerVer(int bannerVer) {
        this.bannerVer = bannerVer;
    }

    public String getLoanNormalStr() {
        return loanNormalStr;
    }

    public void setLoanNormalStr(String loanNormalStr) {
        this.loanNormalStr = loanNormalStr;
    }

    public String getLoanProStr() {
        return loanProStr;
    }

    public void setLoanProStr(String loanProStr) {
        this.loanProStr = loanProStr;
    }

    public String getBannerListStr() {
        return bannerListStr;
    }

    public void setBannerListStr(String bannerListStr) {
        this.bannerListStr = bannerListStr;
    }
}
