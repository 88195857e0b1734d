package com.pelsavio.socialprivacyscanner.inter;

/**
 * Callbacks for one page-driven step: start, page messages, load errors and cancelling.
 */
public interface State {
    public void start();
    public void process(String message);
    public void error(int code,String host,String url);
    public void cancel();
}
