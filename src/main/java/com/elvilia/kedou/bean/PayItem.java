package com.elvilia.kedou.bean;

/**
 * Parsed by Gson in the pay callbacks, so field names must keep the snake_case response keys.
 */
public class PayItem {
    public Data data;

    public static class Data {
        public String version;
        public String mer_no;
        public String mer_key;
        public String mer_order_no;
        public String create_time;
        public String expire_time;
        public String order_amt;
        public String notify_url;
        public String return_url;
        public String create_ip;
        public String goods_name;
        public String store_id;
        public String product_code;
        public String clear_cycle;
        public String pay_extra;
        public String sign;
        public String redirectUrl;
        public String code_url;
    }
}
