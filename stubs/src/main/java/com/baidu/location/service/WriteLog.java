// Stand-in for the Baidu location demo's WriteLog logger; it records nothing.
package com.baidu.location.service;

public class WriteLog {
    private static final WriteLog INSTANCE = new WriteLog();

    public static WriteLog getInstance() {
        return INSTANCE;
    }

    public void init() {
    }
}
