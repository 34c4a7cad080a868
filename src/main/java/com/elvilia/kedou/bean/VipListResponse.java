package com.elvilia.kedou.bean;

import java.util.List;

public class VipListResponse {
    public List<DataBean> data;

    public static class DataBean {
        public int id;
        public String money;
        public String originalMoney;
        public int user_num;
        /**
         * Private, so it can only be read through getDay_time.
         */
        private int day_time;

        public int getDay_time() {
            return day_time;
        }
    }
}
