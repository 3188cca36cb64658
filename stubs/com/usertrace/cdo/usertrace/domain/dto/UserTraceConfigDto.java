package com.usertrace.cdo.usertrace.domain.dto;

/**
 * Stand-in for the log server's upload-task answer (com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto),
 * read from JSON by Gson: which trace, the time window, and whether the upload is forced.
 */
public class UserTraceConfigDto {
    private long traceId;
    private long beginTime;
    private long endTime;
    private int force;

    public long getTraceId() {
        return traceId;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getForce() {
        return force;
    }

    @Override
    public String toString() {
        return "UserTraceConfigDto{traceId=" + traceId + ", beginTime=" + beginTime + ", endTime=" + endTime
                + ", force=" + force + "}";
    }
}
