package com.elvilia.kedou.bean;

/**
 * data is a plain String here, not a nested object.
 */
public class OrderResponse {
    public String data;
}
