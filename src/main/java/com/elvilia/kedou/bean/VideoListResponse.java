package com.elvilia.kedou.bean;

import java.util.List;

public class VideoListResponse {
    public List<DataBean> data;

    /**
     * Videos are grouped: each DataBean pairs a time label with its list. Inside ListBean,
     * create_time is an int but time is a long.
     */
    public static class DataBean {
        public String time;
        public List<ListBean> list;

        public static class ListBean {
            public int id;
            public String title;
            public String long_link;
            public String image_long_link;
            public int create_time;
            public long time;
            public String size;
        }
    }
}
