package com.elvilia.kedou.bean;

/**
 * status is an int; token is a separate String field.
 */
public class LoginResponse {
    public int status;
    public String token;
}
