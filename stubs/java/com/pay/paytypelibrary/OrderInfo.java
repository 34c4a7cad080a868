// Stand-in for the cashier library (com.pay.paytypelibrary), billing service not rebuilt: the cashier's order result.
package com.pay.paytypelibrary;

import java.io.Serializable;

/**
 * Nothing here sets these fields, so every getter returns null, unlike a result from the cashier.
 */
public class OrderInfo implements Serializable {
    private String wxAppId;
    private String ghOriId;
    private String pathUrl;
    private String tokenId;
    private String miniProgramType;
    private String tradeNo;
    private String sandTn;
    private String tradeUrl;

    public String getWxAppId() {
        return wxAppId;
    }

    public String getGhOriId() {
        return ghOriId;
    }

    public String getPathUrl() {
        return pathUrl;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getMiniProgramType() {
        return miniProgramType;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getSandTn() {
        return sandTn;
    }

    public String getTradeUrl() {
        return tradeUrl;
    }
}
