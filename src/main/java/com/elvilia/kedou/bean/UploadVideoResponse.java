package com.elvilia.kedou.bean;

/**
 * result is a single String with no status field beside it.
 */
public class UploadVideoResponse {
    public String result;
}
