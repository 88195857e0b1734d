/*
 * Serializable pair of a job ID and its typed result, read from a Bundle under "job_result"; a
 * null Bundle gives null.
 */
package com.pelsavio.tmmssuite.service;

import android.os.Bundle;

import java.io.Serializable;

public class JobResult<T> implements Serializable  {
    private static final long serialVersionUID = -9208771810272561455L;

    public String jobID;
    public T result;

    public static JobResult<?> getJobResult(Bundle data) {
        return (data == null) ? null : (JobResult<?>) data.get("job_result");
    }
}
