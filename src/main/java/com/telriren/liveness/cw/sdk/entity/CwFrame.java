package com.telriren.liveness.cw.sdk.entity;

/**
 * Base of the frames queued for detection. Frames order by timestamp, so the queue hands out the
 * oldest one first.
 */
public class CwFrame implements Comparable<CwFrame> {

    protected long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int compareTo(CwFrame other) {
        return Long.compare(timestamp, other.timestamp);
    }
}
