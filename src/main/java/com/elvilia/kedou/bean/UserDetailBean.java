package com.elvilia.kedou.bean;

/**
 * is_tourist is a String, while login_num and member_type are ints.
 */
public class UserDetailBean {
    public Data data;

    public static class Data {
        public int id;
        public String mobile;
        public String name;
        public String avatar;
        public int login_num;
        public String is_tourist;
        public int member_type;
        public String member_time;
    }
}
