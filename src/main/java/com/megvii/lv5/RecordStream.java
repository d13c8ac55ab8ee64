/*
 * Encodes the frames of one recording into an MP4 file. The constructor registers the stream as
 * the recorder's worker. prepare builds the encoder and muxer before the thread starts. The
 * inherited run loop then calls writeFrame for each frame, which converts NV21 to the encoder's
 * U-first layout, queues the frame and drains ready output. release sends end-of-stream, drains
 * the remaining output and closes both objects. The encoder is shared between the worker thread
 * and release, and setting encoder to null is the signal that frames must be dropped.
 */
package com.megvii.lv5;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

/**
 * The H.264 encoder of a VideoRecorder: NV21 frames (width x height, already turned upright) go
 * through MediaCodec into an MP4 at the recorder's outputPath. Attaching itself as the recorder's
 * worker, it is started by VideoRecorder.start. If the encoder cannot be set up, frames are
 * dropped and the file stays empty; the release is reported either way.
 */
public class RecordStream extends RecordWorker {
    public static final String MIME = "video/avc";
    public static final long TIMEOUT_US = 10000L;

    public final VideoRecorder recorder;
    public final int width;
    public final int height;
    public MediaCodec encoder;
    public MediaMuxer muxer;
    /**
     * Stays -1 until the encoder reports its output format, and the muxer is started only at that
     * point.
     */
    public int track = -1;
    /**
     * First frame's timestamp. Each presentation time is relative to it, so the video starts at 0.
     */
    public long firstTimestamp = -1L;

    public RecordStream(VideoRecorder recorder, RecordListener listener, int width, int height) {
        this.recorder = recorder;
        this.listener = listener;
        this.width = width;
        this.height = height;
        // Copied here and again in prepare, because the record mode may change between
        // construction and start.
        this.recordMode = recorder.recordMode;
        recorder.worker = this;
    }

    /**
     * Runs on the caller's thread from VideoRecorder.start, before any frame.
     */
    public void prepare() {
        recordMode = recorder.recordMode;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            // Bit rate is recordSetting when positive, otherwise width*height*3; 640x480 gives
            // 921600 bit/s.
            format.setInteger(MediaFormat.KEY_BIT_RATE, recorder.recordSetting > 0 ? recorder.recordSetting : width * height * 3);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            // One NV21 frame is width*height*3/2 bytes: 640x480 needs 460800.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, width * height * 3 / 2);
            encoder = MediaCodec.createEncoderByType(MIME);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            // MediaMuxer.start may only run after addTrack, which needs the encoder's output
            // format; drain does both when that format arrives.
            muxer = new MediaMuxer(recorder.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Throwable e) {
            e.printStackTrace();
            // release frees whatever was created before the failure and leaves encoder null, so
            // every later writeFrame returns at once.
            release();
            if (listener != null) {
                listener.onError(this);
            }
        }
    }

    @Override
    public void writeFrame(byte[] nv21, long timestamp) throws Exception {
        MediaCodec codec = encoder;
        // A frame shorter than one full NV21 image is dropped silently.
        if (codec == null || nv21.length < width * height * 3 / 2) {
            return;
        }
        if (firstTimestamp < 0) {
            firstTimestamp = timestamp;
        }
        // Waits up to 10 ms for a free input buffer; if none frees up, this frame is skipped but
        // output is still drained.
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            ByteBuffer input = codec.getInputBuffer(index);
            int ySize = width * height;
            // An encoder whose buffers cannot hold a frame gets none: the buffer goes back empty.
            if (input.capacity() < ySize * 3 / 2) {
                codec.queueInputBuffer(index, 0, 0, timestamp - firstTimestamp, 0);
                return;
            }
            // clear resets position and limit so the copy starts at offset 0 of the buffer.
            input.clear();
            input.put(nv21, 0, ySize);
            // NV21 keeps V before U; the encoder's semi-planar format wants U first.
            for (int i = ySize; i + 1 < ySize * 3 / 2; i += 2) {
                input.put(nv21[i + 1]);
                input.put(nv21[i]);
            }
            // The presentation time is in microseconds and relative to firstTimestamp: frames at
            // 1000000 and 1066000 are queued at 0 and 66000.
            codec.queueInputBuffer(index, 0, ySize * 3 / 2, timestamp - firstTimestamp, 0);
        }
        // drain(false) returns at the first empty poll, so the frame thread only collects output
        // that is already ready.
        drain(false);
    }

    /**
     * Moves encoded output to the muxer; at the end, until the end-of-stream buffer, at most
     * 100 waits.
     */
    public void drain(boolean end) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int waits = 0;
        // Only empty polls during the final drain, plus unexpected negative codes, count as waits:
        // 100 waits of 10 ms cap the end at about one second.
        while (waits < 100) {
            int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!end) {
                    return;
                }
                waits++;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The output format arrives once per encoder, before any real output, so the track
                // is added and the muxer started exactly then.
                track = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer output = encoder.getOutputBuffer(index);
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                // Codec-config buffers are skipped because the muxer takes that data from the
                // output format; samples that arrive before the track exists are discarded.
                if (!config && track >= 0 && info.size > 0) {
                    // Limits the buffer to this sample's bytes, so the muxer writes neither stale
                    // nor trailing data.
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    muxer.writeSampleData(track, output, info);
                }
                // Every output buffer goes back to the encoder, whether or not it was written.
                encoder.releaseOutputBuffer(index, false);
                // The end-of-stream flag is only sent from release, so only the final drain stops
                // here.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else {
                waits++;
            }
        }
    }

    @Override
    public void release() {
        MediaCodec codec = encoder;
        // Clearing encoder first means writeFrame drops any frame that arrives during or after
        // release, and a second release finds nothing to free.
        encoder = null;
        if (codec != null) {
            try {
                int index = codec.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    // An empty input buffer carrying the end-of-stream flag tells the encoder to
                    // flush what it still holds.
                    codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    // drain reads the encoder field, so it is restored just for the final drain
                    // and then cleared again.
                    encoder = codec;
                    drain(true);
                    encoder = null;
                }
                // If no input buffer was free, the flush is skipped and the encoder is stopped
                // without draining.
                codec.stop();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Runs even if stop or drain threw, so the codec is always freed.
            codec.release();
        }
        if (muxer != null) {
            try {
                // MediaMuxer.stop fails on a muxer that never started, so it is called only once a
                // track was added.
                if (track >= 0) {
                    muxer.stop();
                }
                muxer.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            muxer = null;
        }
    }
}
