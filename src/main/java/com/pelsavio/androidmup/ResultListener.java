/*
 * Receives a request's result as a map whose keys and values are strings parsed from the JSON
 * reply.
 */
package com.pelsavio.androidmup;

import java.util.HashMap;

public interface ResultListener {

    public void onResult(HashMap infoMap);
}
