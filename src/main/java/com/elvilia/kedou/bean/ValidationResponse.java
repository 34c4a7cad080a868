package com.elvilia.kedou.bean;

/**
 * Holds only msg_id.
 */
public class ValidationResponse {
    public String msg_id;
}
