package com.elvilia.kedou.bean;

import java.util.List;

/**
 * Each entry carries only links and an avatar, with no id or title.
 */
public class PublicVideoResponse {
    public List<DataBean> data;

    public static class DataBean {
        public String long_link;
        public String image_long_link;
        public String avatar;
    }
}
