/*
 * Turns a stream of RGBA frames into an H.264 MP4 file. startRecording opens the muxer, and each
 * writeFrame builds the encoder on its first call, flips and converts the frame to I420 with
 * OpenCV, queues it, then moves any ready output into the muxer. stopRecording sends end of
 * stream, drains until it comes out, and releases both. The muxer track is added and started only
 * when the encoder reports its output format. Calls go startRecording, any number of writeFrame,
 * then stopRecording; the other two do nothing while not recording.
 */
package media.codec.recorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Encodes the RGBA frames that it is given into an H.264 mp4, with MediaCodec and MediaMuxer. The
 * encoder is made for the size of the first frame.
 */
public class VideoWriter {
    public static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    public static final int FRAME_RATE = 30;
    /**
     * The bit rate is 4,000,000 bits per second, so 4 Mbit/s.
     */
    public static final int BIT_RATE = 4000000;
    /**
     * Waits up to 10 ms, in microseconds, for each dequeue of an input or output buffer.
     */
    public static final long TIMEOUT_US = 10000;
    /**
     * Bounds one drain call to 100 dequeues of up to 10 ms each, so waiting for end of stream
     * stops after about one second even if the flag never arrives.
     */
    public static final int MAX_DRAIN_TRIES = 100;

    public MediaMuxer muxer;
    public MediaCodec encoder;
    /**
     * This stays -1 until drain adds the track. stopRecording stops the muxer only when it is 0 or
     * more, since stop on a muxer that never started throws.
     */
    public int track = -1;
    /**
     * Presentation times count in microseconds from this moment, so the first frame is near 0.
     */
    public long startNanos;
    public boolean recording;
    /**
     * Reused by each dequeueOutputBuffer call to receive the offset, size, flags and time of the
     * buffer it returns.
     */
    public final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    /** The frame's RGBA and I420 bytes, kept from frame to frame while the size stays. */
    public byte[] pixels;
    public byte[] i420;

    public void startRecording(String path) throws IOException {
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // Cleared so the next writeFrame builds a new encoder sized to its frame, and so the new
        // muxer gets a new track.
        encoder = null;
        track = -1;
        recording = true;
    }

    public boolean isRecording() {
        return recording;
    }

    /** Encodes one frame of RGBA pixels, bottom row first as GL reads them. */
    public void writeFrame(ByteBuffer rgba, int width, int height) throws IOException {
        if (!recording) {
            return;
        }
        if (encoder == null) {
            MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
            // Planar YUV 4:2:0 matches the I420 bytes made below: a full Y plane, then the U
            // plane, then the V plane.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            // Requests one key frame every second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType(MIME);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            startNanos = System.nanoTime();
        }
        // Reallocates only when the byte count changes. For example, 640x480 needs 1,228,800 RGBA
        // bytes and 460,800 I420 bytes: 307,200 of Y plus two planes of 76,800.
        if (pixels == null || pixels.length != width * height * 4) {
            pixels = new byte[width * height * 4];
            i420 = new byte[width * height * 3 / 2];
        }
        // Reads width*height*4 bytes from the buffer's position and advances it; a buffer with
        // fewer bytes remaining makes get throw.
        rgba.get(pixels);
        Mat frame = new Mat(height, width, CvType.CV_8UC4);
        frame.put(0, 0, pixels);
        // Flip code 0 mirrors about the x axis, turning the bottom-first GL rows into top-first
        // rows before conversion.
        Core.flip(frame, frame, 0);
        Mat yuv = new Mat();
        Imgproc.cvtColor(frame, yuv, Imgproc.COLOR_RGBA2YUV_I420);
        yuv.get(0, 0, i420);
        // Frees the Mats' native memory now rather than at garbage collection.
        frame.release();
        yuv.release();
        // Flag 0 marks an ordinary frame. drain(false) then writes only output that is already
        // ready.
        queue(i420, 0);
        drain(false);
    }

    public void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        if (encoder != null) {
            // An empty buffer carrying the end-of-stream flag flushes the encoder, and drain(true)
            // keeps polling until that flag comes back out.
            queue(new byte[0], MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drain(true);
            encoder.stop();
            encoder.release();
            encoder = null;
        }
        if (track >= 0) {
            muxer.stop();
        }
        muxer.release();
        muxer = null;
    }

    private void queue(byte[] data, int flags) {
        int index = encoder.dequeueInputBuffer(TIMEOUT_US);
        // A negative index means no input buffer freed within TIMEOUT_US, and the method returns
        // without queueing.
        if (index >= 0) {
            ByteBuffer input = encoder.getInputBuffer(index);
            input.clear();
            input.put(data);
            // The time is in microseconds: a frame 66,000,000 ns after start gets 66,000.
            encoder.queueInputBuffer(index, 0, data.length, (System.nanoTime() - startNanos) / 1000, flags);
        }
    }

    /** Moves the encoded output into the muxer; at the end, until the end of the stream. */
    private void drain(boolean endOfStream) {
        for (int tries = 0; tries < MAX_DRAIN_TRIES; tries++) {
            int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            // While recording, having nothing ready returns at once so the next frame can drain.
            // At end of stream the loop keeps waiting, and each wait uses up a try.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Comes before any data buffer; the muxer can start only after its track is added.
                track = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                // Codec config data already travels in the output format passed to addTrack, so
                // zeroing its size keeps it out of the samples.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    info.size = 0;
                }
                if (info.size > 0 && track >= 0) {
                    ByteBuffer output = encoder.getOutputBuffer(index);
                    // Position and limit bound the buffer to exactly this sample for
                    // writeSampleData.
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    muxer.writeSampleData(track, output, info);
                }
                // Every dequeued buffer goes back to the encoder, written or not; false means it
                // is not rendered to a surface.
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }
}
