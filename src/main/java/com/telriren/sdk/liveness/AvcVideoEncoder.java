/*
 * Encodes raw YUV frames into an H.264 ("video/avc") track, writes that track into a file through
 * MediaMuxer, then returns the file's bytes. start() sizes and configures the codec and the muxer.
 * encodeFrame() and queueFrame() copy each caller frame into a codec input buffer laid out for the
 * chosen color format and stride, and drainEncoder() moves encoded output into the muxer after
 * every frame. finish() queues an end-of-stream buffer, drains until done, releases everything and
 * reads the file back, while discard() releases and deletes the file. Calls must run as start,
 * then frames, then finish or discard; the encoder, the muxer and the counters are shared state
 * that releaseCodec() resets.
 */
package com.telriren.sdk.liveness;

import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar;
import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar;
import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AvcVideoEncoder {
	/**
	 * All-zero chunk that zeroFill copies again and again, so clearing a codec buffer of any
	 * capacity needs no allocation per call; nothing ever writes into it.
	 */
	private static final byte[] zeroBuffer = new byte[8192];

	private MediaCodec encoder;

	private MediaMuxer muxer;

	/**
	 * Stays -1 until drainEncoder adds the track, which happens when the codec first reports its
	 * output format.
	 */
	private int videoTrack = -1;

	/**
	 * Set only after the muxer has a track and has started; output that arrives before then is
	 * released without being written.
	 */
	private boolean muxerStarted = false;

	/**
	 * Reused by every dequeueOutputBuffer call; drainEncoder reads its offset, size and flags
	 * right after each dequeue.
	 */
	private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

	/**
	 * Counts queued frames that are not end-of-stream and drives their presentation time; start
	 * and releaseCodec reset it to 0.
	 */
	private int frameCount = 0;

	private int writtenFrames = 0;

	private File outputFile;

	private int width = 0;

	private int height = 0;

	/**
	 * Frame size the codec is configured with; 640x480 stays 640x480, while 642 wide becomes 656.
	 */
	private int alignedWidth = 0;

	private int alignedHeight = 0;

	/**
	 * Color format the codec was configured with; it stays 21 until start picks one, and
	 * encodeFrame assumes caller frames already use it.
	 */
	private int colorFormat = COLOR_FormatYUV420SemiPlanar;

	private boolean planeFilled = false;

	private boolean huaweiFormatSeen = false;

	/**
	 * outputFile is assigned before discard(), so discard deletes any existing file at the new
	 * path and releases whatever codec and muxer are still open.
	 */
	public void start(int width, int height, String path) throws IOException {
		this.width = width;
		this.height = height;
		// round the frame size up to a multiple of 16
		this.alignedWidth = width + 15 & 0xFFFFFFF0;
		// Height 482 becomes 497 & ~15 = 496, while 480 stays 480.
		this.alignedHeight = height + 15 & 0xFFFFFFF0;
		this.outputFile = new File(path);
		discard();
		this.encoder = MediaCodec.createEncoderByType("video/avc");
		// The format is picked before MediaFormat is built, so the configured color format matches
		// the layout the fill methods will write.
		this.colorFormat = selectColorFormat(this.encoder.getCodecInfo(), "video/avc");
		// The codec works at the aligned size, so any padding columns and rows are encoded as part
		// of the picture.
		MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", this.alignedWidth, this.alignedHeight);
		mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, this.colorFormat);
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 2000000);
		mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 24);
		mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
		mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			mediaFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel31);
		this.encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		this.encoder.start();
		// The muxer opens the path now, but it gets its track only later, once drainEncoder sees
		// the output format.
		this.muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		this.frameCount = 0;
		this.writtenFrames = 0;
		this.muxerStarted = false;
		this.videoTrack = -1;
		this.planeFilled = false;
		this.huaweiFormatSeen = false;
	}

	/**
	 * The frame is taken to be in the codec's own format already; passing true ends the stream and
	 * the array is then ignored.
	 */
	public void encodeFrame(byte[] frame, boolean endOfStream) {
		queueFrame(frame, this.colorFormat, endOfStream);
	}

	/**
	 * Makes up to 10 attempts of 10 ms each to get an input buffer, draining output between
	 * failures so the codec can free input buffers. If every attempt fails, the frame is dropped,
	 * frameCount does not advance and later timestamps stay contiguous.
	 */
	public void queueFrame(byte[] frame, int frameFormat, boolean endOfStream) {
		if (this.encoder == null)
			return;
		int inputIndex = -1;
		int attempts = 0;
		while (inputIndex < 0 && attempts < 10) {
			inputIndex = this.encoder.dequeueInputBuffer(10000L);
			if (inputIndex < 0) {
				attempts++;
				drainEncoder(false);
			}
		}
		if (inputIndex >= 0) {
			ByteBuffer byteBuffer = this.encoder.getInputBuffer(inputIndex);
			if (byteBuffer != null) {
				byteBuffer.clear();
				// presentation time in microseconds at 24 fps
				long presentationTimeUs = this.frameCount * 41666L;
				// End of stream: an empty buffer with flag 4 is queued at the next timestamp, and
				// frameCount is not advanced. As an example, after 24 frames it carries 24 × 41666
				// = 999984 µs.
				if (endOfStream) {
					this.encoder.queueInputBuffer(inputIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
				} else {
					MediaFormat mediaFormat = this.encoder.getInputFormat();
					// Stride and slice height come from the codec's current input format and are
					// never smaller than the aligned size.
					int stride = getAlignedStride(mediaFormat);
					int sliceHeight = getAlignedSliceHeight(mediaFormat);
					// On the one model matched by the device check, frames go through
					// convertFrame, which pads from the true width and height. Other devices use
					// fillInputBuffer, which reads the caller frame at its true width × height.
					int size;
					if (isHuaweiEva()) {
						size = convertFrame(byteBuffer, frame, frameFormat, stride, sliceHeight);
						markFilled(byteBuffer, frame, frameFormat, stride, sliceHeight, size);
					} else {
						size = fillInputBuffer(byteBuffer, frame, frameFormat, this.width, this.height, stride, sliceHeight);
					}
					// The queued size is the byte count the fill method returns; for copyFrame
					// paths that is the whole buffer capacity.
					this.encoder.queueInputBuffer(inputIndex, 0, size, presentationTimeUs, 0);
					this.frameCount++;
				}
			}
		}
		// Every call ends with a drain that does not wait beyond its first empty poll, so the
		// muxer keeps pace with the codec.
		drainEncoder(false);
	}

	/**
	 * drainEncoder(true) waits for the end-of-stream output, and releaseCodec stops the muxer,
	 * which finishes the file before it is read. Returns an empty array if start was never called
	 * or the file is missing (releaseCodec deletes a file it could not finish).
	 */
	public byte[] finish() {
		encodeFrame(new byte[0], true);
		drainEncoder(true);
		releaseCodec();
		return (this.outputFile != null && this.outputFile.exists()) ? readFileBytes(this.outputFile) : new byte[0];
	}

	public void discard() {
		releaseCodec();
		if (this.outputFile != null && this.outputFile.exists())
			this.outputFile.delete();
	}

	/**
	 * Returns 1 when the probed format is 19 or 20, otherwise 2; the probe creates and releases
	 * its own encoder.
	 */
	public static int checkEncoderSupport() {
		return isPlanar(findEncoderColorFormat("video/avc")) ? 1 : 2;
	}

	/**
	 * The order of preference is the device-specific pick, then 21, then 19, then the first listed
	 * format, and finally 21. Failure to create the codec also gives 21, and the finally block
	 * always releases the probe codec.
	 */
	private static int findEncoderColorFormat(String mimeType) {
		MediaCodec mediaCodec = null;
		try {
			mediaCodec = MediaCodec.createEncoderByType(mimeType);
			MediaCodecInfo.CodecCapabilities codecCapabilities = mediaCodec.getCodecInfo().getCapabilitiesForType(mimeType);
			if (isHuaweiEva()) {
				int picked = pickColorFormat(codecCapabilities);
				if (picked != 0) {
					return picked;
				}
			}
			int[] preferred = new int[2];
			preferred[0] = COLOR_FormatYUV420SemiPlanar;
			preferred[1] = COLOR_FormatYUV420Planar;
			for (int i = 0; i < preferred.length; i++) {
				int format = preferred[i];
				if (supportsColorFormat(codecCapabilities, format)) {
					return format;
				}
			}
			if (codecCapabilities.colorFormats != null && codecCapabilities.colorFormats.length > 0) {
				return codecCapabilities.colorFormats[0];
			}
			return COLOR_FormatYUV420SemiPlanar;
		} catch (Exception exception) {
			return COLOR_FormatYUV420SemiPlanar;
		} finally {
			if (mediaCodec != null)
				mediaCodec.release();
		}
	}

	/**
	 * True only for one manufacturer and model pair on exactly API 23.
	 */
	private static boolean isHuaweiEva() {
		return ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) &&
				"EVA-AL10".equalsIgnoreCase(Build.MODEL) &&
				Build.VERSION.SDK_INT == Build.VERSION_CODES.M);
	}

	/**
	 * 0 means neither format is listed, and the caller then falls through to the general search.
	 */
	private static int pickColorFormat(MediaCodecInfo.CodecCapabilities capabilities) {
		if (supportsColorFormat(capabilities, COLOR_FormatYUV420Planar))
			return COLOR_FormatYUV420Planar;
		if (supportsColorFormat(capabilities, COLOR_FormatYUV420PackedPlanar))
			return COLOR_FormatYUV420PackedPlanar;
		return 0;
	}

	/**
	 * Decides in convertFrame whether planar source chroma is interleaved into pairs for the
	 * codec.
	 */
	private static boolean isSemiPlanar(int format) {
		return (format == COLOR_FormatYUV420SemiPlanar || format == COLOR_FormatYUV420PackedSemiPlanar || format == COLOR_TI_FormatYUV420PackedSemiPlanar);
	}

	/**
	 * Used by frameSize to size the chroma, by convertFrame to pick a target layout, and by
	 * checkEncoderSupport.
	 */
	private static boolean isPlanar(int format) {
		return (format == COLOR_FormatYUV420Planar || format == COLOR_FormatYUV420PackedPlanar);
	}

	/**
	 * A null capability set or a null format list counts as unsupported.
	 */
	private static boolean supportsColorFormat(MediaCodecInfo.CodecCapabilities capabilities, int format) {
		if (capabilities == null || capabilities.colorFormats == null)
			return false;
		for (int listed : capabilities.colorFormats) {
			if (listed == format)
				return true;
		}
		return false;
	}

	/**
	 * The probe runs on a separate encoder instance, so its answer is checked against this
	 * encoder's capabilities. If the check fails, the first 21 or 19 in this encoder's list is
	 * used, or else 21.
	 */
	private int selectColorFormat(MediaCodecInfo codecInfo, String mimeType) {
		MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(mimeType);
		int probed = findEncoderColorFormat(mimeType);
		if (supportsColorFormat(codecCapabilities, probed))
			return probed;
		for (int format : codecCapabilities.colorFormats) {
			if (format == COLOR_FormatYUV420SemiPlanar || format == COLOR_FormatYUV420Planar)
				return format;
		}
		return COLOR_FormatYUV420SemiPlanar;
	}

	/**
	 * The arguments are source format, source width and height (the true frame size), stride and
	 * slice height. Source format 21 is read as a luma plane followed by interleaved chroma pairs,
	 * and format 19 as separate chroma planes. The method returns the buffer position after
	 * packing, or the full capacity after copyFrame.
	 */
	private int fillInputBuffer(ByteBuffer buffer, byte[] frame, int frameFormat, int width, int height, int stride, int sliceHeight) {
		buffer.clear();
		// Four conversions: 21 into 19 splits the pairs, 21 into any other format is copied as is,
		// 19 into 21 interleaves the planes, and 19 into any other format re-pads the planes.
		if (frameFormat == COLOR_FormatYUV420SemiPlanar) {
			if (this.colorFormat == COLOR_FormatYUV420Planar) {
				packAltSemiPlanar(buffer, frame, width, height, stride, sliceHeight);
			} else {
				copyFrame(buffer, frame, width, height, stride, sliceHeight);
				return buffer.capacity();
			}
		} else if (frameFormat == COLOR_FormatYUV420Planar) {
			if (this.colorFormat == COLOR_FormatYUV420SemiPlanar) {
				packSemiPlanar(buffer, frame, width, height, stride, sliceHeight);
			} else {
				packI420Planar(buffer, frame, width, height, stride, sliceHeight);
			}
		} else {
			copyFrame(buffer, frame, width, height, stride, sliceHeight);
			return buffer.capacity();
		}
		return buffer.position();
	}

	/**
	 * Uses the true width and height as the source size, so padding is filled by repeating edge
	 * samples instead of reading past each source row. The return value comes from frameSize and
	 * is capped at the buffer capacity.
	 */
	private int convertFrame(ByteBuffer buffer, byte[] frame, int frameFormat, int stride, int sliceHeight) {
		buffer.clear();
		zeroFill(buffer);
		if (usesPlanarLayout(frameFormat)) {
			if (isSemiPlanar(this.colorFormat)) {
				copyPlanarToSemiPlanar(buffer, frame, this.width, this.height, this.alignedWidth, this.alignedHeight, stride, sliceHeight);
			} else {
				copyPlanarToI420(buffer, frame, this.width, this.height, this.alignedWidth, this.alignedHeight, stride, sliceHeight);
			}
		} else if (isPlanar(this.colorFormat)) {
			copyPlanarToAlt(buffer, frame, this.width, this.height, this.alignedWidth, this.alignedHeight, stride, sliceHeight);
		} else {
			copyPaddedYuv(buffer, frame, this.width, this.height, this.alignedWidth, this.alignedHeight, stride, sliceHeight);
		}
		return frameSize(stride, sliceHeight, buffer.capacity());
	}

	/**
	 * Format 1 is routed the same way as the planar formats.
	 */
	private boolean usesPlanarLayout(int frameFormat) {
		return (frameFormat == 1 || isPlanar(frameFormat));
	}

	private void markFilled(ByteBuffer buffer, byte[] frame, int frameFormat, int stride, int sliceHeight, int size) {
		if (this.planeFilled)
			return;
		this.planeFilled = true;
	}

	/**
	 * A missing or non-positive stride becomes alignedWidth. A reported stride of 704 for a width
	 * of 656 stays 704, but a reported 600 is raised to 656.
	 */
	private int getAlignedStride(MediaFormat inputFormat) {
		int stride = getIntOrDefault(inputFormat, MediaFormat.KEY_STRIDE, this.alignedWidth);
		if (stride <= 0)
			stride = this.alignedWidth;
		return Math.max(stride, this.alignedWidth);
	}

	/**
	 * Follows the same rule as getAlignedStride, using "slice-height" and alignedHeight.
	 */
	private int getAlignedSliceHeight(MediaFormat inputFormat) {
		int sliceHeight = getIntOrDefault(inputFormat, MediaFormat.KEY_SLICE_HEIGHT, this.alignedHeight);
		if (sliceHeight <= 0)
			sliceHeight = this.alignedHeight;
		return Math.max(sliceHeight, this.alignedHeight);
	}

	/**
	 * Clears, writes zeros in 8192-byte chunks until the limit, then clears again so callers write
	 * from position 0.
	 */
	private void zeroFill(ByteBuffer buffer) {
		buffer.clear();
		while (buffer.hasRemaining()) {
			int chunk = Math.min(buffer.remaining(), zeroBuffer.length);
			buffer.put(zeroBuffer, 0, chunk);
		}
		buffer.clear();
	}

	/**
	 * For stride 640 and slice 480, the planar case gives 307200 + 320×240×2 = 460800, and the
	 * interleaved case gives 307200 + 640×240 = 460800. Either value is capped at the buffer
	 * capacity.
	 */
	private int frameSize(int stride, int sliceHeight, int capacity) {
		int lumaSize = stride * sliceHeight;
		if (isPlanar(this.colorFormat))
			return Math.min(lumaSize + stride / 2 * (sliceHeight / 2) * 2, capacity);
		return Math.min(lumaSize + stride * (sliceHeight / 2), capacity);
	}

	/**
	 * Zero-fills whenever padding is needed or the source cannot cover the buffer. Matching sizes
	 * are copied in one block. Otherwise luma rows go to a pitch of stride, and height/2 chroma
	 * rows, each width bytes long, go from stride × slice onward.
	 */
	private void copyFrame(ByteBuffer buffer, byte[] frame, int width, int height, int stride, int sliceHeight) {
		if (stride != width || sliceHeight != height || frame.length < buffer.capacity())
			zeroFill(buffer);
		if (stride == width && sliceHeight == height) {
			buffer.put(frame, 0, Math.min(frame.length, buffer.remaining()));
		} else {
			int row;
			for (row = 0; row < height; row++) {
				buffer.position(row * stride);
				buffer.put(frame, row * width, width);
			}
			int sourceChroma = width * height;
			int destChroma = stride * sliceHeight;
			for (row = 0; row < height / 2; row++) {
				buffer.position(destChroma + row * stride);
				buffer.put(frame, sourceChroma + row * width, width);
			}
		}
	}

	/**
	 * Expects chroma stored as interleaved rows that are width bytes long. Destination rows past
	 * the source reuse its last chroma row. With width 5, 4 bytes are copied and the pair at
	 * offsets 2–3 is repeated out to min(alignedWidth, stride).
	 */
	private void copyPaddedYuv(ByteBuffer buffer, byte[] frame, int width, int height, int alignedWidth, int alignedHeight, int stride, int sliceHeight) {
		copyLumaPlane(buffer, frame, width, height, alignedWidth, alignedHeight, stride, sliceHeight);
		int destChroma = stride * sliceHeight;
		int sourceChroma = width * height;
		int evenWidth = width & 0xFFFFFFFE;
		int chromaRows = height / 2;
		int lastRow = sourceChroma + Math.max(0, chromaRows - 1) * width;
		for (int row = 0; row < alignedHeight / 2; row++) {
			int sourceRow = (row < chromaRows) ? (sourceChroma + row * width) : lastRow;
			int destRow = destChroma + row * stride;
			int copyWidth = Math.min(evenWidth, Math.min(alignedWidth, stride));
			buffer.position(destRow);
			buffer.put(frame, sourceRow, copyWidth);
			for (int column = copyWidth; column < Math.min(alignedWidth, stride); column += 2) {
				int lastPair = Math.max(0, evenWidth - 2);
				buffer.put(destRow + column, frame[sourceRow + lastPair]);
				if (column + 1 < stride)
					buffer.put(destRow + column + 1, frame[sourceRow + lastPair + 1]);
			}
		}
	}

	/**
	 * With 640x480 source, stride 640 and slice 480, U is read at 307200 and V at 384000; the
	 * destination planes start at the same offsets, each with a row pitch of 320.
	 */
	private void copyPlanarToI420(ByteBuffer buffer, byte[] frame, int width, int height, int alignedWidth, int alignedHeight, int stride, int sliceHeight) {
		int sourceU = width * height;
		int chromaWidth = width / 2;
		int chromaHeight = height / 2;
		int sourceV = sourceU + chromaWidth * chromaHeight;
		int destU = stride * sliceHeight;
		int chromaStride = stride / 2;
		int destV = destU + chromaStride * (sliceHeight / 2);
		copyLumaPlane(buffer, frame, width, height, alignedWidth, alignedHeight, stride, sliceHeight);
		copyChromaPlane(buffer, frame, sourceU, destU, chromaWidth, chromaHeight, alignedWidth / 2, this.alignedHeight / 2, chromaStride);
		copyChromaPlane(buffer, frame, sourceV, destV, chromaWidth, chromaHeight, alignedWidth / 2, this.alignedHeight / 2, chromaStride);
	}

	/**
	 * Takes U at w×h and V after (w/2)×(h/2), and writes UV pairs from stride × slice. Rows and
	 * columns past the source repeat the last one, and any pair that would reach the capacity is
	 * skipped.
	 */
	private void copyPlanarToSemiPlanar(ByteBuffer buffer, byte[] frame, int width, int height, int alignedWidth, int alignedHeight, int stride, int sliceHeight) {
		int lumaSize = width * height;
		int sourceU = lumaSize;
		int chromaWidth = width / 2;
		int chromaHeight = height / 2;
		int chromaSize = chromaWidth * chromaHeight;
		int destChroma = stride * sliceHeight;
		copyLumaPlane(buffer, frame, width, height, alignedWidth, alignedHeight, stride, sliceHeight);
		int sourceV = lumaSize + chromaSize;
		for (int row = 0; row < alignedHeight / 2; row++) {
			int uSourceRow = sourceU + Math.min(row, Math.max(0, chromaHeight - 1)) * chromaWidth;
			int vSourceRow = sourceV + Math.min(row, Math.max(0, chromaHeight - 1)) * chromaWidth;
			int destRow = destChroma + row * stride;
			for (int column = 0; column < alignedWidth / 2; column++) {
				int destPair = destRow + column * 2;
				if (destPair + 1 >= buffer.capacity())
					continue;
				buffer.put(destPair, frame[uSourceRow + Math.min(column, Math.max(0, chromaWidth - 1))]);
				buffer.put(destPair + 1, frame[vSourceRow + Math.min(column, Math.max(0, chromaWidth - 1))]);
			}
		}
	}

	/**
	 * Splits interleaved source pairs into a first plane at stride × slice and a second plane
	 * (stride/2)×(slice/2) bytes later. Pair indexes are clamped to the last pair, pairs past the
	 * source are skipped, and writes past the capacity are dropped.
	 */
	private void copyPlanarToAlt(ByteBuffer buffer, byte[] frame, int width, int height, int alignedWidth, int alignedHeight, int stride, int sliceHeight) {
		int sourceChroma = width * height;
		int chromaWidth = width / 2;
		int chromaHeight = height / 2;
		int destU = stride * sliceHeight;
		int chromaPlaneSize = Math.max(1, stride / 2 * (sliceHeight / 2));
		copyLumaPlane(buffer, frame, width, height, alignedWidth, alignedHeight, stride, sliceHeight);
		int destV = destU + chromaPlaneSize;
		for (int row = 0; row < alignedHeight / 2; row++) {
			int sourceRow = sourceChroma + Math.min(row, Math.max(0, chromaHeight - 1)) * width;
			int uDestRow = destU + row * (stride / 2);
			int vDestRow = destV + row * (stride / 2);
			for (int column = 0; column < alignedWidth / 2; column++) {
				int uSource = sourceRow + Math.min(column, Math.max(0, chromaWidth - 1)) * 2;
				int vSource = uSource + 1;
				if (vSource >= frame.length)
					continue;
				int uDest = uDestRow + column;
				if (uDest < buffer.capacity())
					buffer.put(uDest, frame[uSource]);
				int vDest = vDestRow + column;
				if (vDest < buffer.capacity())
					buffer.put(vDest, frame[vSource]);
			}
		}
	}

	/**
	 * Fills min(alignedHeight, sliceHeight) rows. Each row copies min(width, alignedWidth, stride)
	 * bytes and then repeats its last pixel out to min(alignedWidth, stride); with width 642 and
	 * aligned 656, the last 14 bytes repeat pixel 641. Rows past height copy the last source row.
	 */
	private void copyLumaPlane(ByteBuffer buffer, byte[] frame, int width, int height, int alignedWidth, int alignedHeight, int stride, int sliceHeight) {
		int copyWidth = Math.min(width, Math.min(alignedWidth, stride));
		int lastRow = width * Math.max(0, height - 1);
		for (int row = 0; row < Math.min(alignedHeight, sliceHeight); row++) {
			int sourceRow = (row < height) ? (row * width) : lastRow;
			int destRow = row * stride;
			buffer.position(destRow);
			buffer.put(frame, sourceRow, copyWidth);
			if (copyWidth < Math.min(alignedWidth, stride)) {
				byte lastPixel = frame[sourceRow + copyWidth - 1];
				for (int column = copyWidth; column < Math.min(alignedWidth, stride); column++)
					buffer.put(destRow + column, lastPixel);
			}
		}
	}

	/**
	 * The arguments are source offset, destination offset, source width and height, destination
	 * width, destination row count and destination pitch. Padding follows the same rule as
	 * copyLumaPlane.
	 */
	private void copyChromaPlane(ByteBuffer buffer, byte[] frame, int sourceOffset, int destOffset, int sourceWidth, int sourceHeight, int destWidth, int destRows, int destPitch) {
		int copyWidth = Math.min(sourceWidth, Math.min(destWidth, destPitch));
		int lastRow = sourceOffset + sourceWidth * Math.max(0, sourceHeight - 1);
		for (int row = 0; row < destRows; row++) {
			int sourceRow = (row < sourceHeight) ? (sourceOffset + row * sourceWidth) : lastRow;
			int destRow = destOffset + row * destPitch;
			buffer.position(destRow);
			buffer.put(frame, sourceRow, copyWidth);
			if (copyWidth < Math.min(destWidth, destPitch)) {
				byte lastPixel = frame[sourceRow + copyWidth - 1];
				for (int column = copyWidth; column < Math.min(destWidth, destPitch); column++)
					buffer.put(destRow + column, lastPixel);
			}
		}
	}

	/**
	 * Builds the whole frame in a zeroed array of stride×slice + 2×(stride/2)×(slice/2) bytes,
	 * then puts it at once; the input buffer must have that much room. Chroma width is rounded up,
	 * so width 5 gives 3.
	 */
	private void packI420Planar(ByteBuffer buffer, byte[] frame, int width, int height, int stride, int sliceHeight) {
		int destU = stride * sliceHeight;
		int chromaWidth = Math.max(1, (width + 1) / 2);
		int chromaHeight = Math.max(1, (height + 1) / 2);
		int chromaPlaneSize = Math.max(1, stride / 2 * (sliceHeight / 2));
		byte[] packed = new byte[destU + chromaPlaneSize * 2];
		int sourceU = width * height;
		int chromaSize = chromaWidth * chromaHeight;
		for (int row = 0; row < height; row++)
			System.arraycopy(frame, row * width, packed, row * stride, Math.min(width, stride));
		int sourceV = sourceU + chromaSize;
		int destV = destU + chromaPlaneSize;
		for (int row = 0; row < chromaHeight; row++) {
			int uSourceRow = sourceU + row * chromaWidth;
			int vSourceRow = sourceV + row * chromaWidth;
			int uDestRow = destU + row * (stride / 2);
			int vDestRow = destV + row * (stride / 2);
			System.arraycopy(frame, uSourceRow, packed, uDestRow, Math.min(chromaWidth, stride / 2));
			System.arraycopy(frame, vSourceRow, packed, vDestRow, Math.min(chromaWidth, stride / 2));
		}
		buffer.put(packed);
	}

	/**
	 * Rows and columns the source does not cover stay zero, and pairs that would reach the end of
	 * the array are skipped.
	 */
	private void packSemiPlanar(ByteBuffer buffer, byte[] frame, int width, int height, int stride, int sliceHeight) {
		int destChroma = stride * sliceHeight;
		int chromaWidth = Math.max(1, (width + 1) / 2);
		int chromaHeight = Math.max(1, (height + 1) / 2);
		byte[] packed = new byte[destChroma + stride * (sliceHeight / 2)];
		int sourceU = width * height;
		for (int row = 0; row < height; row++)
			System.arraycopy(frame, row * width, packed, row * stride, Math.min(width, stride));
		int sourceV = sourceU + chromaWidth * chromaHeight;
		for (int row = 0; row < chromaHeight; row++) {
			int uSourceRow = sourceU + row * chromaWidth;
			int vSourceRow = sourceV + row * chromaWidth;
			int destRow = destChroma + row * stride;
			for (int column = 0; column < chromaWidth; column++) {
				int destPair = destRow + column * 2;
				if (destPair + 1 >= destChroma + stride * (sliceHeight / 2))
					continue;
				packed[destPair] = frame[uSourceRow + column];
				packed[destPair + 1] = frame[vSourceRow + column];
			}
		}
		buffer.put(packed);
	}

	/**
	 * Chroma source rows are width bytes of UV pairs; each pair is split into two planes whose row
	 * pitch is stride/2.
	 */
	private void packAltSemiPlanar(ByteBuffer buffer, byte[] frame, int width, int height, int stride, int sliceHeight) {
		int sourceChroma = width * height;
		int chromaWidth = Math.max(1, (width + 1) / 2);
		int chromaHeight = Math.max(1, (height + 1) / 2);
		int destU = stride * sliceHeight;
		int chromaPlaneSize = Math.max(1, stride / 2 * (sliceHeight / 2));
		byte[] packed = new byte[destU + chromaPlaneSize * 2];
		for (int row = 0; row < height; row++)
			System.arraycopy(frame, row * width, packed, row * stride, Math.min(width, stride));
		int destV = destU + chromaPlaneSize;
		for (int row = 0; row < chromaHeight; row++) {
			int sourceRow = sourceChroma + row * width;
			int uDestRow = destU + row * (stride / 2);
			int vDestRow = destV + row * (stride / 2);
			for (int column = 0; column < chromaWidth; column++) {
				int uSource = sourceRow + column * 2;
				if (uSource + 1 >= frame.length)
					continue;
				int uDest = uDestRow + column;
				if (uDest < packed.length)
					packed[uDest] = frame[uSource];
				int vDest = vDestRow + column;
				if (vDest < packed.length)
					packed[vDest] = frame[uSource + 1];
			}
		}
		buffer.put(packed);
	}

	/**
	 * With false, the loop stops at the first "no output ready" result (-1). With true it retries
	 * that result up to 50 more times, about 0.5 s in total, or stops at end of stream.
	 */
	private void drainEncoder(boolean endOfStream) {
		if (this.encoder == null || this.muxer == null)
			return;
		int maxRetries = endOfStream ? 50 : 1;
		int retries = 0;
		while (true) {
			int outputIndex = this.encoder.dequeueOutputBuffer(this.bufferInfo, 10000L);
			if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
				if (endOfStream && ++retries <= maxRetries)
					continue;
				break;
			}
			// -2 reports the output format: the track is added and the muxer started once, which
			// must happen before any writeSampleData.
			if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				if (!this.muxerStarted) {
					MediaFormat mediaFormat = this.encoder.getOutputFormat();
					checkOutputFormat(mediaFormat);
					this.videoTrack = this.muxer.addTrack(mediaFormat);
					this.muxer.start();
					this.muxerStarted = true;
				}
				continue;
			}
			if (outputIndex < 0)
				continue;
			ByteBuffer byteBuffer = this.encoder.getOutputBuffer(outputIndex);
			if (byteBuffer != null) {
				// Flag 2 marks codec-config data; zeroing its size keeps it out of the samples,
				// since the muxer takes it from the track format.
				if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
					this.bufferInfo.size = 0;
				if (this.bufferInfo.size != 0 && this.muxerStarted) {
					// Limits the buffer to the valid bytes before they are handed to the muxer.
					byteBuffer.position(this.bufferInfo.offset);
					byteBuffer.limit(this.bufferInfo.offset + this.bufferInfo.size);
					this.muxer.writeSampleData(this.videoTrack, byteBuffer, this.bufferInfo);
					this.writtenFrames++;
				}
				// The buffer is returned to the codec even when nothing was written, so the codec
				// never runs out of output buffers.
				this.encoder.releaseOutputBuffer(outputIndex, false);
			}
			// Flag 4 marks end of stream and ends the loop.
			if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0)
				continue;
			break;
		}
	}

	/**
	 * A muxer that was never started is only released, not stopped. Exceptions are printed and not
	 * thrown; after one the file is unfinished and is deleted, so finish gives an empty array. The
	 * finally block releases the muxer and resets the track, the start flag and the frame counter
	 * in all cases.
	 */
	private void releaseCodec() {
		try {
			if (this.encoder != null) {
				this.encoder.stop();
				this.encoder.release();
				this.encoder = null;
			}
			if (this.muxer != null && this.muxerStarted)
				this.muxer.stop();
		} catch (Exception exception) {
			exception.printStackTrace();
			if (this.outputFile != null)
				this.outputFile.delete();
		} finally {
			if (this.muxer != null) {
				this.muxer.release();
				this.muxer = null;
			}
			this.muxerStarted = false;
			this.videoTrack = -1;
			this.frameCount = 0;
		}
	}

	/**
	 * Sizes the array from the file length and reads until it is full or the stream ends. The
	 * stream is closed on both paths, and any exception gives an empty array.
	 */
	private byte[] readFileBytes(File file) {
		try {
			FileInputStream fileInputStream = new FileInputStream(file);
			try {
				byte[] bytes = new byte[(int)file.length()];
				int offset = 0;
				while (offset < bytes.length) {
					int read = fileInputStream.read(bytes, offset, bytes.length - offset);
					if (read < 0)
						break;
					offset += read;
				}
				fileInputStream.close();
				return bytes;
			} catch (Throwable throwable) {
				try {
					fileInputStream.close();
				} catch (Throwable throwable1) {
					throwable.addSuppressed(throwable1);
				}
				throw throwable;
			}
		} catch (Exception exception) {
			return new byte[0];
		}
	}

	private void checkOutputFormat(MediaFormat outputFormat) {
		if (isHuaweiEva() && !this.huaweiFormatSeen && outputFormat != null)
			this.huaweiFormatSeen = true;
	}

	/**
	 * A missing key, or any exception while reading it, returns the default.
	 */
	private static int getIntOrDefault(MediaFormat format, String key, int defaultValue) {
		try {
			return format.containsKey(key) ? format.getInteger(key) : defaultValue;
		} catch (Exception exception) {
			return defaultValue;
		}
	}
}
