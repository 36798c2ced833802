package com.telriren.sdk.liveness;

import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AvcVideoEncoderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aFrameWhoseHeightIsNoMultipleOf16KeepsItsChromaBelowTheCodecsLumaPlane() throws Exception {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 16, 24)).setColorFormats(new int[]{21}).build())
                .build());
        final List<byte[]> queued = new ArrayList<>();
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> {
            byte[] bytes = new byte[in.remaining()];
            in.get(bytes);
            queued.add(bytes);
        }));
        AvcVideoEncoder encoder = new AvcVideoEncoder();
        encoder.start(16, 24, new File(folder.getRoot(), "video.mp4").getAbsolutePath());
        byte[] frame = new byte[16 * 24 * 3 / 2];
        Arrays.fill(frame, 0, 16 * 24, (byte) 1);
        Arrays.fill(frame, 16 * 24, frame.length, (byte) 2);
        encoder.encodeFrame(frame, false);
        encoder.discard();
        // the codec works at 16 x 32: luma rows 24..31 are padding, the chroma rows start at 16 * 32
        assertEquals(0, queued.get(0)[16 * 24]);
        assertEquals(2, queued.get(0)[16 * 32 + 16 * 12 - 1]);
    }
}
