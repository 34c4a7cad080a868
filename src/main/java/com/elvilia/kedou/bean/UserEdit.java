package com.elvilia.kedou.bean;

/**
 * status is the only field.
 */
public class UserEdit {
    public int status;
}
