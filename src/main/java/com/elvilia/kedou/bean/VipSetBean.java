package com.elvilia.kedou.bean;

import java.util.List;

public class VipSetBean {
    /**
     * The payload is nested twice: data.data holds the DataBean.
     */
    public Data data;

    public static class Data {
        public DataBean data;
    }

    public static class DataBean {
        public int is_head;
        public int visit_id;
        public int material_id;
        public int is_typeset;
        public int head_id;
        public int remark_id;
        public Content visit;
        public Content material;
        public Content head;
        public Remark remark;
    }

    public static class Content {
        /**
         * Private, so it can only be read through getContent.
         */
        private String content;

        public String getContent() {
            return content;
        }
    }

    public static class Remark {
        /**
         * A list, unlike the single String in Content.
         */
        public List<String> content;
    }
}
