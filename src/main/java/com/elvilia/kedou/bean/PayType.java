package com.elvilia.kedou.bean;

import java.util.List;

/**
 * The pay type callbacks compare each code against the requested pay code, e.g. alipay or sand.
 */
public class PayType {
    public List<DataBean> data;

    public static class DataBean {
        public String code;
    }
}
