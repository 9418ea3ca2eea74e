/*
 * Builds and owns a WebRTC PeerConnectionFactory together with the local camera capture pipeline
 * and local audio track, and offers static helpers that rewrite SDP text. A Builder collects
 * settings; the private constructor copies them, creates a shared EGL context and the factory
 * (hardware or software video codecs plus a Java audio device module), then fills in a default
 * resolution and frame rate. Local audio and video tracks are created lazily on first request and
 * cached, and the enable, start/stop and format methods act on that cached state. release disposes
 * everything in dependency order and leaves the factory and EGL context null. The static
 * initialize must run before any instance is built, because it sets up the WebRTC library with the
 * field trials from getFieldTrials.
 */
package com.syrorix.im.component.webrtc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Creates the peer connection factory and the local audio and video tracks.
 */
public class PeerConnectionManager {
    /**
     * Track ids passed to createVideoTrack and createAudioTrack; every instance uses the same ids
     * for its one local video track and one local audio track.
     */
    public static  final String VIDEO_TRACK_ID = "ARDAMSv0";
    public static final String VIDEO_TRACK_TYPE = "video";
    public static final String AUDIO_TRACK_ID = "ARDAMSa0";
    private static final String TAG = "PeerConnectionFactoryManager";
    private static final int HD_VIDEO_WIDTH = 1280;
    private static final int HD_VIDEO_HEIGHT = 720;
    private static final int BPS_IN_KBPS = 1000;
    private static final String VIDEO_CODEC_VP8 = "VP8";
    private static final String VIDEO_CODEC_VP9 = "VP9";
    private static final String VIDEO_CODEC_H264 = "H264";
    private static final String VIDEO_CODEC_H264_BASELINE = "H264 Baseline";
    private static final String VIDEO_CODEC_H264_HIGH = "H264 High";
    private static final String AUDIO_CODEC_OPUS = "opus";
    private static final String AUDIO_CODEC_ISAC = "ISAC";
    private static final String VIDEO_CODEC_PARAM_START_BITRATE = "x-google-start-bitrate";
    private static final String VIDEO_FLEXFEC_FIELDTRIAL = "WebRTC-FlexFEC-03/Enabled/";
    private static final String VIDEO_VP8_INTEL_HW_ENCODER_FIELDTRIAL = "WebRTC-IntelVP8/Enabled/";
    private static final String VIDEO_H264_HIGH_PROFILE_FIELDTRIAL = "WebRTC-H264HighProfile/Enabled/";
    private static final String DISABLE_WEBRTC_AGC_FIELDTRIAL = "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/";
    private static final String AUDIO_CODEC_PARAM_BITRATE = "maxaveragebitrate";
    private static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
    private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
    private static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";
    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";
    private static final String AUDIO_LEVEL_CONTROL_CONSTRAINT = "levelControl";
    private static final String DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT = "DtlsSrtpKeyAgreement";
    /**
     * Gate for printLog; while false, every printLog call (including the audio device error
     * callbacks) produces no output, whereas the few direct Log.d calls still log.
     */
    private static boolean enableLog = false;
    /**
     * Single-thread executor created per instance and handed to the recorded-audio controller, so
     * that controller's work runs on one background thread.
     */
    private final ExecutorService executor;
    /**
     * True whenever the capturer is not capturing; startVideoSource and stopVideoSource consult it
     * so repeated calls do not start or stop the camera twice.
     */
    private boolean videoCapturerStopped;
    /**
     * Derived in createPeerConnectionFactoryInternal: true only when audioCodec equals "ISAC"
     * exactly (case-sensitive).
     */
    private boolean preferIsac;
    private VideoCapturer videoCapturer;
    private VideoSource videoSource;
    private AudioSource audioSource;
    private AudioTrack localAudioTrack;
    private VideoTrack localVideoTrack;
    private SurfaceTextureHelper surfaceTextureHelper;
    /**
     * Created only when saving input audio is requested and OpenSLES is not used; otherwise null,
     * and that null is what gets passed as the samples-ready callback.
     */
    private RecordedAudioToFileController saveRecordedAudioToFile;

    /**
     * Null after release; getAudioTrack and getVideoTrack dereference it, so they must not be
     * called once the manager has been released.
     */
    private PeerConnectionFactory factory;
    /**
     * Remembered so an audio track created later starts with the enabled state chosen earlier
     * through setAudioEnabled.
     */
    private boolean enableAudio = true;
    private boolean localRenderVideo = true;
    /**
     * Set by createCameraCapturer to the enumerator it searched, so isFontCamera can answer later;
     * null until the first video track is built.
     */
    private CameraEnumerator mCameraEnumerator;


    private CameraVideoCapturer.CameraEventsHandler mCameraEventsHandler;
    //from builder value
    private Context context;
    /**
     * Shared EGL context: hardware codecs and the capture SurfaceTextureHelper are created from
     * it, and callers can fetch it through getRootEglBase for rendering.
     */
    private EglBase rootEglBase;
    /**
     * Zero from the builder means unset; the constructor replaces a zero width or height with
     * 1280x720.
     */
    private int videoWidth;
    private int videoHeight;
    private int videoFps;
    private int videoMaxBitrate;
    private String videoCodec;
    private boolean videoCodecHwAcceleration;
    private boolean videoFlexfecEnabled;
    private int audioStartBitrate;
    private String audioCodec;
    private boolean saveInputAudioToFile;
    private boolean useOpenSLES;
    private boolean disableBuiltInAEC;
    private boolean disableBuiltInAGC;
    private boolean disableBuiltInNS;
    private boolean disableWebRtcAGCAndHPF;
    private boolean enableRtcEventLog;
    private boolean tracing;
    private boolean noAudioProcessing;


    /**
     * Static, so it is called on the class rather than an instance;
     * PeerConnectionFactory.initialize has to be done before the constructor below builds the
     * factory.
     */
    public static void initialize(Context context) {
        PeerConnectionFactory.initialize(PeerConnectionFactory
                .InitializationOptions
                .builder(context)
                .setFieldTrials(getFieldTrials())
                .setEnableInternalTracer(false)
                .createInitializationOptions());

    }

    /**
     * Returns a field-trial string made of just one entry, the VP8 constant; the FlexFEC, H264
     * high-profile and resampling constants are not appended here.
     */
    public static String getFieldTrials() {
        String fieldTrials = "";
        fieldTrials += VIDEO_VP8_INTEL_HW_ENCODER_FIELDTRIAL;
        return fieldTrials;
    }

    /**
     * The tag is longer than the 23-character Android lint limit for log tags, hence the
     * LongLogTag suppression.
     */
    @SuppressLint("LongLogTag")
    private static void printLog(String str) {
        if (enableLog) {
            Log.d(TAG, str);
        }
    }

    /**
     * Returns the index of the first "m=audio " or "m=video " line, or -1 when the SDP has no such
     * section; the trailing space keeps, for example, "m=videox" from matching.
     */
    private static int findMediaDescriptionLine(boolean isAudio, String[] sdpLines) {
        String mediaDescription = isAudio ? "m=audio " : "m=video ";

        for (int i = 0; i < sdpLines.length; ++i) {
            if (sdpLines[i].startsWith(mediaDescription)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Order matters: the EGL context must exist before the factory is built, because hardware
     * codec factories take its context. Resolution and fps defaults are applied afterwards; they
     * affect only capture, not factory creation.
     */
    private PeerConnectionManager(Builder builder) {
        // Must be created before createPeerConnectionFactoryInternal, which may hand it to the
        // recorded-audio controller.
        executor = Executors.newSingleThreadExecutor();
        this.context = builder.context;
        this.videoWidth = builder.videoWidth;
        this.videoHeight = builder.videoHeight;
        this.videoFps = builder.videoFps;
        this.videoMaxBitrate = builder.videoMaxBitrate;
        this.videoCodec = builder.videoCodec;
        this.videoCodecHwAcceleration = builder.videoCodecHwAcceleration;
        this.videoFlexfecEnabled = builder.videoFlexfecEnabled;
        this.audioStartBitrate = builder.audioStartBitrate;
        this.audioCodec = builder.audioCodec;
        this.saveInputAudioToFile = builder.saveInputAudioToFile;
        this.useOpenSLES = builder.useOpenSLES;
        this.disableBuiltInAEC = builder.disableBuiltInAEC;
        this.disableBuiltInAGC = builder.disableBuiltInAGC;
        this.disableBuiltInNS = builder.disableBuiltInNS;
        this.disableWebRtcAGCAndHPF = builder.disableWebRtcAGCAndHPF;
        this.enableRtcEventLog = builder.enableRtcEventLog;
        this.tracing = builder.tracing;
        this.noAudioProcessing = builder.noAudioProcessing;
        this.mCameraEventsHandler = builder.mCameraEventsHandler;
        rootEglBase = EglBase.create();
        createPeerConnectionFactoryInternal(new PeerConnectionFactory.Options());
        // Either side being zero resets both, e.g. 640x0 becomes 1280x720 rather than 640x720; a
        // nonzero pair like 640x480 is kept as given.
        if (this.videoWidth == 0 || this.videoHeight == 0) {
            this.videoWidth = HD_VIDEO_WIDTH;
            this.videoHeight = HD_VIDEO_HEIGHT;
        }
        // A zero fps becomes 30; negative values are kept as given.
        if (this.videoFps == 0) {
            videoFps = 30;
        }

    }

    /**
     * Builds the factory from the copied builder settings; options may be null, in which case only
     * the network-mask log line is skipped.
     */
    @SuppressLint("LongLogTag")
    private void createPeerConnectionFactoryInternal(PeerConnectionFactory.Options options) {

        // Tracing output goes to a fixed file at the root of external storage, and starting it
        // here means it covers factory creation itself.
        if (this.tracing) {
            PeerConnectionFactory.startInternalTracingCapture(
                    Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                            + "webrtc-trace.txt");
        }

        this.preferIsac = AUDIO_CODEC_ISAC.equals(this.audioCodec);
        // Recording of microphone samples is set up only on the Java audio path, i.e. when
        // saveInputAudioToFile is true and useOpenSLES is false; in every other combination the
        // callback field stays null.
        if (this.saveInputAudioToFile && !this.useOpenSLES) {
            this.saveRecordedAudioToFile = new RecordedAudioToFileController(this.executor);
        }
        // Created after saveRecordedAudioToFile is assigned, because createJavaAudioDevice reads
        // that field as its samples-ready callback.
        AudioDeviceModule adm = createJavaAudioDevice();

        if (options != null) {
            printLog("Factory networkIgnoreMask option: " + options.networkIgnoreMask);
        }

        // Only the exact string "H264 High" enables the high profile in the hardware encoder;
        // "H264 Baseline" or any other value leaves it off.
        final boolean enableH264HighProfile =
                VIDEO_CODEC_H264_HIGH.equals(this.videoCodec);
        VideoEncoderFactory encoderFactory;
        VideoDecoderFactory decoderFactory;

        // With acceleration on, the Default factories are tied to the shared EGL context (the
        // encoder also gets the true flag and the high-profile choice); with it off, software-only
        // factories are used and the EGL context is not involved.
        if (this.videoCodecHwAcceleration) {
            encoderFactory = new DefaultVideoEncoderFactory(rootEglBase.getEglBaseContext(), true, enableH264HighProfile);
            decoderFactory = new DefaultVideoDecoderFactory(rootEglBase.getEglBaseContext());
        } else {
            encoderFactory = new SoftwareVideoEncoderFactory();
            decoderFactory = new SoftwareVideoDecoderFactory();
        }

        // The builder's options (possibly null) and the audio device module built above are passed
        // in as they are; the factory is stored in the field that getAudioTrack and getVideoTrack
        // rely on.
        this.factory = PeerConnectionFactory.builder().setOptions(options)
                .setAudioDeviceModule(adm)
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .createPeerConnectionFactory();
        Log.d(TAG, "Peer connection factory created.");
        // The local handle to the audio device module is released right after the factory has been
        // built from it.
        adm.release();
    }

    /**
     * Builds a JavaAudioDeviceModule whose hardware echo canceller and noise suppressor are
     * switched on unless the matching disable flag is set; the AGC, HPF and event-log flags are
     * not consulted here.
     */
    private AudioDeviceModule createJavaAudioDevice() {

        // Only a log line; the same Java module is built whether or not OpenSLES is requested.
        if (!this.useOpenSLES) {
            printLog("External OpenSLES ADM not implemented yet.");
        }

        // Record and playback error callbacks only write through printLog, so with logging off
        // their errors are not surfaced anywhere by this class.
        JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback = new JavaAudioDeviceModule.AudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String s) {
                printLog("onWebRtcAudioRecordInitError: " + s);
            }

            @Override
            public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode audioRecordStartErrorCode, String s) {
                printLog("onWebRtcAudioRecordStartError: " + audioRecordStartErrorCode + ". " + s);
            }

            @Override
            public void onWebRtcAudioRecordError(String s) {
                printLog("onWebRtcAudioRecordError: " + s);
            }
        };

        JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback = new JavaAudioDeviceModule.AudioTrackErrorCallback() {
            @Override
            public void onWebRtcAudioTrackInitError(String s) {
                printLog("onWebRtcAudioTrackInitError: " + s);
            }

            @Override
            public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode audioTrackStartErrorCode, String s) {
                printLog("onWebRtcAudioTrackStartError: " + audioTrackStartErrorCode + ". " + s);
            }

            @Override
            public void onWebRtcAudioTrackError(String s) {
                printLog("onWebRtcAudioTrackError: " + s);
            }
        };

        // setSamplesReadyCallback receives the controller created just before, or null when
        // recording to file was not requested.
        return JavaAudioDeviceModule.builder(this.context)
                .setSamplesReadyCallback(saveRecordedAudioToFile)
                .setUseHardwareAcousticEchoCanceler(!this.disableBuiltInAEC)
                .setUseHardwareNoiseSuppressor(!this.disableBuiltInNS)
                .setAudioRecordErrorCallback(audioRecordErrorCallback)
                .setAudioTrackErrorCallback(audioTrackErrorCallback)
                .createAudioDeviceModule();

    }

    private boolean useCamera2() {
        return Camera2Enumerator.isSupported(this.context);
    }

    /**
     * Two passes over the same device list: every front-facing camera is tried first, then every
     * other camera; the first createCapturer call that returns non-null wins.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        mCameraEnumerator = enumerator;
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        printLog("Looking for front facing cameras.");
        // A front camera whose createCapturer returns null is skipped and the search continues
        // with the next name.
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                printLog("Creating front facing camera capturer.");
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, mCameraEventsHandler);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        printLog("Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                printLog("Creating other camera capturer.");
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, mCameraEventsHandler);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Reached when there are no cameras or every createCapturer call returned null;
        // getVideoTrack then builds a video source with no capturer feeding it.
        return null;
    }

    /**
     * Chooses the Camera2 path when the device supports it and the Camera1 path otherwise; both go
     * through createCameraCapturer, so the front-first search order is the same.
     */
    private VideoCapturer createVideoCapturer() {
        VideoCapturer videoCapturer = null;
        if (useCamera2()) {
            printLog("Creating capturer using camera2 API.");
            videoCapturer = createCameraCapturer(new FixedCamera2Enumerator(context));
        } else {
            printLog("Creating capturer using camera1 API.");
            videoCapturer = createCameraCapturer(new FixedCamera1Enumerator(true));
        }
        if (videoCapturer == null) {
            printLog("Failed to open camera");
            return null;
        }
        return videoCapturer;
    }

    /**
     * Moves every payload type whose rtpmap names the codec to the front of the first audio or
     * video m-line. Example: "m=video 9 UDP/TLS/RTP/SAVPF 96 97 98" with "a=rtpmap:98 H264/90000"
     * and codec "H264" becomes "m=video 9 UDP/TLS/RTP/SAVPF 98 96 97". The input is returned
     * unchanged when no m-line or no matching rtpmap exists.
     */
    public static String preferCodec(String sdp, String codec, boolean isAudio) {
        // Lines are split on CRLF only; an SDP using bare LF line endings stays one line and finds
        // no m-line.
        final String[] lines = sdp.split("\r\n");
        final int mLineIndex = findMediaDescriptionLine(isAudio, lines);
        if (mLineIndex == -1) {
            printLog("No mediaDescription line, so can't prefer " + codec);
            return sdp;
        } else {
            final List<String> codecPayloadTypes = new ArrayList();
            // Matches e.g. "a=rtpmap:111 opus/48000/2": group 1 captures the payload type, and one
            // or more "/number" suffixes must follow the codec name.
            Pattern codecPattern = Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$");

            // Scans all lines of the SDP, so matching payload types are collected in the order
            // their rtpmap lines appear.
            for (int i = 0; i < lines.length; ++i) {
                Matcher codecMatcher = codecPattern.matcher(lines[i]);
                if (codecMatcher.matches()) {
                    codecPayloadTypes.add(codecMatcher.group(1));
                }
            }

            if (codecPayloadTypes.isEmpty()) {
                printLog("No payload types with name " + codec);
                return sdp;
            } else {
                // A null result means the m-line had three or fewer space-separated parts; the SDP
                // is then returned untouched.
                String newMLine = movePayloadTypesToFront(codecPayloadTypes, lines[mLineIndex]);
                if (newMLine == null) {
                    return sdp;
                } else {
                    printLog("Change media description from: " + lines[mLineIndex] + " to " + newMLine);
                    lines[mLineIndex] = newMLine;
                    // On this path the result always ends with CRLF, even if the input did not,
                    // because joinString is asked to append the delimiter at the end.
                    return joinString(Arrays.asList(lines), "\r\n", true);
                }
            }
        }
    }

    /**
     * Keeps the first three fields (media, port, protocol), then the preferred types in the given
     * order, then the remaining types minus any that were moved. Example: preferred [98], line
     * "m=video 9 P 96 98 97" gives "m=video 9 P 98 96 97".
     */
    private static String movePayloadTypesToFront(List<String> preferredPayloadTypes, String mLine) {
        final List<String> origLineParts = Arrays.asList(mLine.split(" "));
        // Three parts or fewer means there are no payload types to reorder, so null signals
        // failure to the caller.
        if (origLineParts.size() <= 3) {
            printLog("Wrong SDP media description format: " + mLine);
            return null;
        } else {
            final List<String> header = origLineParts.subList(0, 3);
            List<String> unpreferredPayloadTypes = new ArrayList(origLineParts.subList(3, origLineParts.size()));
            // removeAll drops every occurrence of a preferred type from the rest, so no payload
            // type is listed twice in the new line.
            unpreferredPayloadTypes.removeAll(preferredPayloadTypes);
            List<String> newLineParts = new ArrayList();
            newLineParts.addAll(header);
            newLineParts.addAll(preferredPayloadTypes);
            newLineParts.addAll(unpreferredPayloadTypes);
            return joinString(newLineParts, " ", false);
        }
    }

    /**
     * Joins the items with the delimiter between them and optionally once more at the end, e.g.
     * ["a","b"] with "\r\n" and true gives "a\r\nb\r\n"; an empty input gives "" with no trailing
     * delimiter.
     */
    private static String joinString(Iterable<? extends CharSequence> s, String delimiter, boolean delimiterAtEnd) {
        final Iterator<? extends CharSequence> iter = s.iterator();
        if (!iter.hasNext()) {
            return "";
        } else {
            // The first item seeds the buffer so the delimiter only goes between items.
            final StringBuilder buffer = new StringBuilder(iter.next());

            while (iter.hasNext()) {
                buffer.append(delimiter).append(iter.next());
            }

            if (delimiterAtEnd) {
                buffer.append(delimiter);
            }

            return buffer.toString();
        }
    }

    /**
     * Tears down in dependency order: the audio recorder, then the capturer, then tracks before
     * the sources they were created from, then the capture texture helper, the EGL context, and
     * last the factory. Each field is nulled after disposal, so a second call finds nothing left
     * to release.
     */
    private void releaseIntener() {
        printLog("Closing audio source.");
        // Stopped first so no more recorded samples are handed to it while the rest is disposed.
        if (saveRecordedAudioToFile != null) {
            saveRecordedAudioToFile.stop();
            saveRecordedAudioToFile = null;
        }

        printLog("Stopping capture.");
        // Capture is stopped before the capturer is disposed; an interrupt during stopCapture is
        // ignored and disposal still goes ahead.
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {

            }
            videoCapturerStopped = true;
            videoCapturer.dispose();
            videoCapturer = null;
        }

        // Tracks are disposed before audioSource and videoSource, the sources they were created
        // from.
        if (localAudioTrack != null) {
            localAudioTrack.dispose();
            localAudioTrack = null;
        }
        if (localVideoTrack != null) {
            localVideoTrack.dispose();
            localVideoTrack = null;
        }

        if(audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }

        mCameraEventsHandler = null;

        printLog("Closing video source.");
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }
        printLog("Closing peer connection factory.");
        // The EGL context goes after the texture helper and video source that were created from
        // it, and before the factory.
        if (rootEglBase != null) {
            rootEglBase.releaseSurface();
            rootEglBase.release();
            rootEglBase = null;
        }
        printLog("Closing peer connection factory release factory.");
        // The factory is disposed last because every track and source above came from it;
        // afterwards getFactory returns null.
        if (factory != null) {
            factory.dispose();
            factory = null;
        }
        printLog("Closing peer connection factory stop tracer.");
        printLog("Closing peer connection factory stop tracer end.");

    }

    /**
     * Adds a start bitrate for the codec to its fmtp line. Video appends ";
     * x-google-start-bitrate=<kbps>"; audio appends "; maxaveragebitrate=<bps>", e.g. 32 kbps
     * becomes 32000. With no fmtp line, one is inserted after the rtpmap line. The input is
     * returned unchanged when no rtpmap matches.
     */
    public static String setStartBitrate(String codec, boolean isAudio, String sdpDescription, int bitrateKbps) {
        String[] lines = sdpDescription.split("\r\n");
        String rtpmapLineNumber = null;

        // Same rtpmap pattern as in preferCodec; only the first matching line is used, so i keeps
        // that line's index for the insertion step.
        Pattern codecPattern = Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$");

        int i;
        Matcher codecMatcher;
        for (i = 0; i < lines.length; ++i) {
            codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                rtpmapLineNumber = codecMatcher.group(1);
                break;
            }
        }

        if (rtpmapLineNumber == null) {
            printLog("No rtpmap for " + codec + " codec");
            return sdpDescription;
        } else {
            printLog("Found " + codec + " rtpmap " + rtpmapLineNumber + " at " + lines[i]);
            // Matches an fmtp line for that payload type that already holds at least one
            // key=number parameter, e.g. "a=fmtp:111 minptime=10;useinbandfec=1".
            Pattern fmtpPattern = Pattern.compile("^a=fmtp:" + rtpmapLineNumber + " \\w+=\\d+.*[\r]?$");
            boolean hasFmtpLine = false;

            // Only the first matching fmtp line is extended; the break stops any later duplicate
            // from being touched.
            for (int j = 0; j < lines.length; ++j) {
                Matcher fmtpMatcher = fmtpPattern.matcher(lines[j]);
                if (fmtpMatcher.matches()) {
                    hasFmtpLine = true;
                    printLog("Found " + codec + " " + lines[j]);
                    if (!isAudio) {
                        lines[j] = lines[j] + "; x-google-start-bitrate=" + bitrateKbps;
                    } else {
                        // Audio bitrate is written in bits per second, so the kbps argument is
                        // multiplied by 1000 here; the video parameter keeps kbps.
                        lines[j] = lines[j] + "; maxaveragebitrate=" + bitrateKbps * 1000;
                    }

                    printLog("Update remote SDP line: " + lines[j]);
                    break;
                }
            }

            // The rebuild always ends every line, including the last, with CRLF.
            StringBuilder newSdpDescription = new StringBuilder();

            // Without an fmtp line, a new one is inserted right after the rtpmap line.
            for (int ix = 0; ix < lines.length; ++ix) {
                newSdpDescription.append(lines[ix]).append("\r\n");
                // i is the index of the matched rtpmap line, so the new fmtp line lands directly
                // after it.
                if (!hasFmtpLine && ix == i) {
                    String bitrateSet;
                    if (!isAudio) {
                        bitrateSet = "a=fmtp:" + rtpmapLineNumber + " x-google-start-bitrate=" + bitrateKbps;
                    } else {
                        bitrateSet = "a=fmtp:" + rtpmapLineNumber + " maxaveragebitrate=" + bitrateKbps * 1000;
                    }

                    printLog("Add remote SDP line: " + bitrateSet);
                    newSdpDescription.append(bitrateSet).append("\r\n");
                }
            }
            return newSdpDescription.toString();
        }
    }

    /**
     * Asks the video source to scale or drop frames to the given size and rate; before
     * getVideoTrack has created a source the request is only logged and dropped.
     */
    private void changeCaptureFormatInternal(int width, int height, int framerate) {
        if (videoSource == null) {
            printLog("Failed to change capture format.");
            return;
        }
        printLog("changeCaptureFormat: " + width + "x" + height + "@" + framerate);
        videoSource.adaptOutputFormat(width, height, framerate);
    }

    /**
     * Only camera capturers can switch; any other capturer type, or no capturer at all, just logs.
     */
    private void switchCameraInternal() {
        if (videoCapturer instanceof CameraVideoCapturer && videoCapturer != null) {
            printLog("Switch camera");
            CameraVideoCapturer cameraVideoCapturer = (CameraVideoCapturer) videoCapturer;
            // A null switch handler is passed, so this class is not told whether the switch
            // succeeded or which camera is now active.
            cameraVideoCapturer.switchCamera(null);

        } else {
            // Will not switch camera, video caputurer is not a camera
            printLog("Will not switch camera, video caputurer is not a camera");
        }
    }

    /**
     * Created once and cached: later calls return the same track. Its enabled state comes from
     * enableAudio, so setAudioEnabled called earlier still applies.
     */
    public AudioTrack getAudioTrack() {
        if (this.localAudioTrack != null) {
            return localAudioTrack;
        }
        // Create audio constraints.
        MediaConstraints audioConstraints = new MediaConstraints();
        // With noAudioProcessing set, four mandatory constraints turn off echo cancellation, auto
        // gain control, high-pass filtering and noise suppression; otherwise the constraints stay
        // empty.
        if (this.noAudioProcessing) {
            printLog("Disabling audio processing");
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_ECHO_CANCELLATION_CONSTRAINT, "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_HIGH_PASS_FILTER_CONSTRAINT, "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "false"));

        }

        // The source is kept in a field so release can dispose it after the track.
        audioSource = this.factory.createAudioSource(audioConstraints);
        localAudioTrack = this.factory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
        localAudioTrack.setEnabled(this.enableAudio);
        return localAudioTrack;
    }

    /**
     * On the first call this builds the texture helper, capturer, source and track; on later calls
     * it only adds the sink, and the localRenderVideo argument is ignored.
     */
    public VideoTrack getVideoTrack(VideoSink videoSink, boolean localRenderVideo) {
        if (this.localVideoTrack != null) {
            if (videoSink != null) {
                localVideoTrack.addSink(videoSink);
            }
            return localVideoTrack;
        }
        // Stored before capture starts because it decides both whether capture starts and the
        // track's enabled state.
        this.localRenderVideo = localRenderVideo;
        surfaceTextureHelper =
                SurfaceTextureHelper.create(
                        "CaptureThread", rootEglBase.getEglBaseContext());

        // May be null when no camera could be opened; every use below checks for that, and the
        // track is still created.
        videoCapturer = createVideoCapturer();
        // The screencast flag is false when there is no capturer, so the source is always set up
        // for camera-style content in that case.
        videoSource = this.factory.createVideoSource(videoCapturer != null && videoCapturer.isScreencast());
        if (videoCapturer != null) {
            videoCapturer.initialize(surfaceTextureHelper, this.context, videoSource.getCapturerObserver());
        }
        // Capture starts only when local rendering is requested and a camera exists; otherwise
        // videoCapturerStopped is set so a later startVideoSource call can start it.
        if (localRenderVideo && videoCapturer != null) {
            videoCapturer.startCapture(this.videoWidth, this.videoHeight, this.videoFps);
            videoCapturerStopped = false;
        } else {
            videoCapturerStopped = true;
        }
        // Enabled follows localRenderVideo, so with rendering off the track exists but is disabled
        // and the camera is not capturing.
        localVideoTrack = this.factory.createVideoTrack(VIDEO_TRACK_ID, videoSource);
        localVideoTrack.setEnabled(this.localRenderVideo);
        if (videoSink != null) {
            localVideoTrack.addSink(videoSink);
        }
        return localVideoTrack;
    }

    /**
     * Returns false until a capturer has been created, because the enumerator is only stored
     * during that step.
     */
    public boolean isFontCamera(String camera) {
        if (mCameraEnumerator == null) {
            return false;
        }
        return mCameraEnumerator.isFrontFacing(camera);
    }

    /**
     * Does nothing before the track exists, so a sink added nowhere cannot be removed.
     */
    public void removeVideoSink(VideoSink videoSink) {
        if (localVideoTrack != null) {
            localVideoTrack.removeSink(videoSink);
        }
    }


    /**
     * Safe to call before the track exists; the value is kept and applied when getAudioTrack
     * creates it.
     */
    public void setAudioEnabled(boolean enableAudio) {
        this.enableAudio = enableAudio;
        if (this.localAudioTrack != null) {
            this.localAudioTrack.setEnabled(enableAudio);
        }
    }

    /**
     * Only toggles the track's enabled flag; it does not start or stop the camera, which
     * startVideoSource and stopVideoSource do.
     */
    public void setLocalVideoEnable(boolean localRenderVideo) {
        this.localRenderVideo = localRenderVideo;
        if (this.localVideoTrack != null) {
            this.localVideoTrack.setEnabled(localRenderVideo);
        }
    }
    /**
     * Restarts capture with the constructor's resolution and fps, not any size later set through
     * changeCaptureFormat; does nothing if there is no capturer or capture is already running.
     */
    public void startVideoSource() {
        if (videoCapturer != null && videoCapturerStopped) {
            printLog("Restart video source.");
            videoCapturer.startCapture(videoWidth, videoHeight, videoFps);
            videoCapturerStopped = false;
        }
    }

    /**
     * Does nothing when there is no capturer or capture is already stopped; an interrupt during
     * stopCapture is ignored and the flag is still set.
     */
    public void stopVideoSource() {
        if (videoCapturer != null && !videoCapturerStopped) {
            printLog("Stop video source.");
                try {
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                }
            videoCapturerStopped = true;
        }
    }
    /**
     * Has no effect until getVideoTrack has created the video source.
     */
    public void changeCaptureFormat(int width, int height, int framerate) {
        changeCaptureFormatInternal(width, height, framerate);
    }

    public int getAudioStartBitrate() {
        return audioStartBitrate;
    }

    public PeerConnectionFactory getFactory() {
        return factory;
    }

    public EglBase getRootEglBase() {
        return rootEglBase;
    }

    /**
     * Maps the configured codec to the name used in SDP rtpmap lines, e.g. "H264 Baseline" and
     * "H264 High" both give "H264". videoCodec must be non-null here, since a switch on a null
     * String throws NullPointerException.
     */
    public String getSdpVideoCodecName() {
        String sdpVideoCodecName;
        switch (this.videoCodec) {
            case VIDEO_CODEC_H264_BASELINE:
                sdpVideoCodecName = VIDEO_CODEC_H264;
                break;
            case VIDEO_CODEC_H264_HIGH:
                sdpVideoCodecName = VIDEO_CODEC_H264;
                break;
            case VIDEO_CODEC_VP9:
                sdpVideoCodecName = VIDEO_CODEC_VP9;
                break;
            case VIDEO_CODEC_VP8:
            // Any unrecognised name falls through to VP8, e.g. "AV1" gives "VP8".
            default:
                sdpVideoCodecName = VIDEO_CODEC_VP8;
                break;
        }
        return sdpVideoCodecName;
    }

    public VideoCapturer getVideoCapturer() {
        return videoCapturer;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public boolean isAudioEnabled() {
        return enableAudio;
    }

    public boolean isLocalRenderVideo() {
        return localRenderVideo;
    }

    public boolean isPreferIsac() {
        return preferIsac;
    }

    /**
     * After this the manager cannot build new tracks, because the factory and EGL context are
     * gone.
     */
    public void release(){
        releaseIntener();
    }

    public void switchCamera(){
        switchCameraInternal();
    }

    /**
     * Collects settings for a new manager. Every field starts at Java's default (0, false or
     * null), and the constructor treats zero width, height and fps as unset. build creates the EGL
     * context and factory right away.
     */
    public static  class Builder {
        private Context context;
        /**
         * Zero means use the default; the constructor applies it only after building the factory.
         */
        private int videoWidth; //collect video width, default:1280
        private int videoHeight;//collect video height, default:720
        private int videoFps; //fps,default:30
        private int videoMaxBitrate;
        private String videoCodec;
        private boolean videoCodecHwAcceleration; //Enable hw video codec
        private boolean videoFlexfecEnabled; //视频播放fec开关
        private int audioStartBitrate; //音频开始码率
        private String audioCodec; // 音频编码  AUDIO_CODEC_ISAC,AUDIO_CODEC_OPUS
        private boolean noAudioProcessing; //关闭音频处理，无噪处理等
        private boolean aecDump; //dump 输出音频
        private boolean saveInputAudioToFile; //保存音频文件
        private boolean useOpenSLES; //使用OpenSLES框架录音
        private boolean disableBuiltInAEC;//关闭硬件回声消除
        private boolean disableBuiltInAGC;
        private boolean disableBuiltInNS;
        private boolean disableWebRtcAGCAndHPF;
        private boolean enableRtcEventLog;
        private boolean tracing;
        private CameraVideoCapturer.CameraEventsHandler mCameraEventsHandler;

        /**
         * Each call builds a new manager with its own executor, EGL context and factory, so one
         * Builder can produce independent instances.
         */
        public PeerConnectionManager build() {
            return new PeerConnectionManager(this);
        }


        /**
         * This handler is passed to every createCapturer call during the camera search.
         */
        public Builder setCameraEventsHandler(CameraVideoCapturer.CameraEventsHandler cameraEventsHandler) {
            this.mCameraEventsHandler = cameraEventsHandler;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setVideoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
            return this;
        }

        public Builder setVideoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
            return this;
        }

        public Builder setVideoFps(int videoFps) {
            this.videoFps = videoFps;
            return this;
        }

        public Builder setVideoMaxBitrate(int videoMaxBitrate) {
            this.videoMaxBitrate = videoMaxBitrate;
            return this;
        }

        public Builder setVideoCodec(String videoCodec) {
            this.videoCodec = videoCodec;
            return this;
        }

        public Builder setVideoCodecHwAcceleration(boolean videoCodecHwAcceleration) {
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            return this;
        }

        public Builder setVideoFlexfecEnabled(boolean videoFlexfecEnabled) {
            this.videoFlexfecEnabled = videoFlexfecEnabled;
            return this;
        }

        public Builder setAudioStartBitrate(int audioStartBitrate) {
            this.audioStartBitrate = audioStartBitrate;
            return this;
        }

        public Builder setAudioCodec(String audioCodec) {
            this.audioCodec = audioCodec;
            return this;
        }

        public Builder setNoAudioProcessing(boolean noAudioProcessing) {
            this.noAudioProcessing = noAudioProcessing;
            return this;
        }

        public Builder setAecDump(boolean aecDump) {
            this.aecDump = aecDump;
            return this;
        }

        public Builder setSaveInputAudioToFile(boolean saveInputAudioToFile) {
            this.saveInputAudioToFile = saveInputAudioToFile;
            return this;
        }

        public Builder setUseOpenSLES(boolean useOpenSLES) {
            this.useOpenSLES = useOpenSLES;
            return this;
        }

        public Builder setDisableBuiltInAEC(boolean disableBuiltInAEC) {
            this.disableBuiltInAEC = disableBuiltInAEC;
            return this;
        }

        public Builder setDisableBuiltInAGC(boolean disableBuiltInAGC) {
            this.disableBuiltInAGC = disableBuiltInAGC;
            return this;
        }

        public Builder setDisableBuiltInNS(boolean disableBuiltInNS) {
            this.disableBuiltInNS = disableBuiltInNS;
            return this;
        }

        public Builder setDisableWebRtcAGCAndHPF(boolean disableWebRtcAGCAndHPF) {
            this.disableWebRtcAGCAndHPF = disableWebRtcAGCAndHPF;
            return this;
        }

        public Builder setEnableRtcEventLog(boolean enableRtcEventLog) {
            this.enableRtcEventLog = enableRtcEventLog;
            return this;
        }

        public Builder setTracing(boolean tracing) {
            this.tracing = tracing;
            return this;
        }

    }


}
