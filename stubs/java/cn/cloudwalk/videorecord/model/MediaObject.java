package cn.cloudwalk.videorecord.model;

import java.io.File;
import java.util.LinkedList;

/**
 * Stand-in for the video recorder library's media object: the output folder, base name and
 * bitrate of one recording, and the list of its segment files (the maximum duration is not kept:
 * the stand-in encoder does not cut the recording).
 */
public class MediaObject {
    private static final int DEFAULT_VIDEO_BITRATE = 800 * 1024;
    private final String baseName;
    private final String outputDirectory;
    private final LinkedList<MediaPart> mediaParts = new LinkedList<>();

    /** One segment file of the recording. */
    public static class MediaPart {
        public String mediaPath;
        public int cameraId;
        public long startTime;
    }

    public MediaObject(String baseName, String outputDirectory, int maxDuration) {
        this.baseName = baseName;
        this.outputDirectory = outputDirectory;
    }

    /** A copy, so that a caller may remove parts while it walks them. */
    public LinkedList<MediaPart> getMedaParts() {
        return new LinkedList<>(mediaParts);
    }

    public void removePart(MediaPart part, boolean deleteFile) {
        mediaParts.remove(part);
        if (deleteFile && part != null && part.mediaPath != null) {
            new File(part.mediaPath).delete();
        }
    }

    public String getOutputDirectory() {
        return outputDirectory;
    }

    public String getBaseName() {
        return baseName;
    }

    public int getVideoBitrate() {
        return DEFAULT_VIDEO_BITRATE;
    }

    /** Adds the next segment, named BASE_NAME_INDEX + suffix in the output folder. */
    public MediaPart buildMediaPart(int cameraId, String suffix) {
        MediaPart part = new MediaPart();
        part.cameraId = cameraId;
        part.startTime = System.currentTimeMillis();
        part.mediaPath = new File(outputDirectory, baseName + "_" + mediaParts.size() + suffix).getAbsolutePath();
        mediaParts.add(part);
        return part;
    }
}
