// Stand-in for the Pmpd SDK's command result (the maker's SDK, served nowhere).
package com.obteto.core;

public class Result<T> {
    public static final int SUCCESS = 10000;
    private final int code;
    private final T data;

    public Result(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }
}
