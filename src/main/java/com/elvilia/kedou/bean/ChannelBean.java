package com.elvilia.kedou.bean;

import java.util.List;

public class ChannelBean {
    public List<DataBean> data;

    /**
     * status and statusNum are ints, but pay_status is a String.
     */
    public static class DataBean {
        public int status;
        public int statusNum;
        public String pay_status;
    }
}
