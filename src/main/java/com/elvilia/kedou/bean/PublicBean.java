package com.elvilia.kedou.bean;

public class PublicBean {
    public int id;
    public String content;

    /**
     * The only bean here with a constructor, so both fields are set at creation.
     */
    public PublicBean(int id, String content) {
        this.id = id;
        this.content = content;
    }
}
