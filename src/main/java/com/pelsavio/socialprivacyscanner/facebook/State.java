package com.pelsavio.socialprivacyscanner.facebook;

/**
 * Callbacks for one page-driven step: start, page messages and load errors.
 */
public interface State {
    public void start();
    public void process(String message);
    public void error(int code,String host,String url);
}
