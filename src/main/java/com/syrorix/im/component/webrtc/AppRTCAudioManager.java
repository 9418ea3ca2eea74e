/*
 * Routes call audio on Android between speaker, earpiece, wired headset and Bluetooth headset, and
 * puts the system audio settings back afterwards. One shared instance registers a wired-headset
 * receiver when it is built. start saves the mode, speaker and mute state, requests transient
 * audio focus, registers a Bluetooth receiver and picks a device; stop undoes these steps. The
 * receivers and the proximity-sensor callback update headset flags and call
 * updateAudioDeviceState, which rebuilds the available set, picks a device by priority, applies it
 * through setAudioDeviceInternal and reports it to the listener. The realAudioAt flag, set by the
 * startForRealAudioCall methods, chooses communication mode and voice-call focus over media.
 */
package com.syrorix.im.component.webrtc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

public class AppRTCAudioManager {
    private static final String TAG = "AppRTCAudioManager";
    private static final String SPEAKERPHONE_AUTO = "auto";
    private static final String SPEAKERPHONE_TRUE = "true";
    private static final String SPEAKERPHONE_FALSE = "false";

    private static AppRTCAudioManager manager;
    /**
     * Lazily builds the single instance; later calls return that first instance and do not use
     * their own context argument.
     */
    public static AppRTCAudioManager create(Context context) {
        if(manager == null){
            manager = new AppRTCAudioManager(context);
        }
        return manager;
    }

    public static enum AudioDevice {
        SPEAKER_PHONE,
        WIRED_HEADSET,
        EARPIECE,
        BLUETOOTH,
        NONE
    }

    /**
     * start sets RUNNING and stop sets UNINITIALIZED; the state decides whether start and stop do
     * anything and whether wired-headset broadcasts trigger rerouting.
     */
    public static enum AudioManagerState {
        UNINITIALIZED,
        PREINITIALIZED,
        RUNNING
    }

    /**
     * Called from updateAudioDeviceState on every routing pass while a listener is set, with the
     * chosen device and the rebuilt set of available devices.
     */
    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice,
                                  Set<AudioDevice> availableAudioDevices);
    }


    private final Context apprtcContext;
    private AudioManager audioManager;
    private AppRTCAudioManager.AudioManagerEvents audioManagerEvents;
    private AppRTCAudioManager.AudioManagerState amState;
    /**
     * Overwritten by start before stop reads it, so stop always restores the mode that was current
     * when the running session began.
     */
    private int savedAudioMode = -2;
    private boolean savedIsSpeakerPhoneOn = false;
    private boolean savedIsMicrophoneMute = false;
    private boolean hasWiredHeadset = false;
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;
    private AppRTCAudioManager.AudioDevice defaultAudioDevice;
    private AppRTCAudioManager.AudioDevice selectedAudioDevice;
    /**
     * NONE means the user has made no choice, so routing falls back to defaultAudioDevice.
     */
    private AppRTCAudioManager.AudioDevice userSelectedAudioDevice;
    /**
     * Preference string read once at construction: exactly "false" makes the earpiece the default,
     * and "auto" also turns on proximity-based switching in onProximitySensorChangedState.
     */
    private final String useSpeakerphone;
    private AppRTCProximitySensor proximitySensor = null;

    private Set<AppRTCAudioManager.AudioDevice> audioDevices;
    private BroadcastReceiver wiredHeadsetReceiver;
    private BluetoothAdapter bluetoothAdapter;
    private BroadcastReceiver bluetoothReceiver;
    private AudioFocusRequest mAudioFocusRequest;
    /**
     * Read by start to choose the focus attributes, stream and audio mode; true means a voice
     * call, false means media playback.
     */
    private AtomicBoolean realAudioAt;

    private Handler mainHandler;
    /**
     * Registers the wired-headset receiver right away, and stop does not unregister it, so plug
     * events keep updating hasWiredHeadset between sessions. HEADSET_PLUG is a sticky broadcast,
     * so registration also delivers the current plug state at once.
     */
    private AppRTCAudioManager(Context apprtcContext) {
        this.audioDevices = new HashSet<>();
        this.realAudioAt = new AtomicBoolean(false);
        this.apprtcContext = apprtcContext;
        this.audioManager = (AudioManager) apprtcContext.getSystemService(Context.AUDIO_SERVICE);

        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.wiredHeadsetReceiver = new AppRTCAudioManager.WiredHeadsetReceiver();
        this.bluetoothReceiver = new AppRTCAudioManager.BluetoothHeadsetBroadcastReceiver();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.amState = AppRTCAudioManager.AudioManagerState.UNINITIALIZED;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(apprtcContext);
        this.useSpeakerphone = sharedPreferences.getString(apprtcContext.getString(R.string.pref_speakerphone_key), apprtcContext.getString(R.string.pref_speakerphone_default));
        Timber.tag(TAG).d("useSpeakerphone: " + this.useSpeakerphone);
        // Only the exact value "false" selects the earpiece; "true", "auto" and any other value
        // make the speaker the default.
        if (this.useSpeakerphone.equals("false")) {
            this.defaultAudioDevice = AppRTCAudioManager.AudioDevice.EARPIECE;
        } else {
            this.defaultAudioDevice = AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
        }

        this.proximitySensor = AppRTCProximitySensor.create(apprtcContext, this::onProximitySensorChangedState);

        Timber.tag(TAG).d("defaultAudioDevice: " + this.defaultAudioDevice);
        this.registerReceiver(this.wiredHeadsetReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
        AppRTCUtils.logDeviceInfo(TAG);
    }

    /**
     * Starts with no user choice, so the device comes from headsets or the default.
     */
    public void start(AppRTCAudioManager.AudioManagerEvents audioManagerEvents) {
        this.start(audioManagerEvents, AudioDevice.NONE);
    }

    /**
     * Does nothing when already RUNNING; otherwise the listener and device choice passed here
     * replace any earlier ones.
     */
    public void start(AppRTCAudioManager.AudioManagerEvents audioManagerEvents, AppRTCAudioManager.AudioDevice audioDevice) {
        Timber.tag(TAG).d("start");
        if (this.amState == AppRTCAudioManager.AudioManagerState.RUNNING) {
            Timber.tag(TAG).d("AudioManager is already active");
        } else {

            Timber.tag(TAG).d("AudioManager starts...");
            this.audioManagerEvents = audioManagerEvents;
            this.amState = AppRTCAudioManager.AudioManagerState.RUNNING;
            // The current mode, speaker and mute state are saved before anything is changed,
            // because stop writes exactly these three values back.
            this.savedAudioMode = this.audioManager.getMode();
            this.savedIsSpeakerPhoneOn = this.audioManager.isSpeakerphoneOn();
            this.savedIsMicrophoneMute = this.audioManager.isMicrophoneMute();
            // Reads the headset state directly instead of relying only on the receiver, so routing
            // starts from the current hardware.
            this.hasWiredHeadset = this.hasWiredHeadset();
            // The listener only logs focus changes; it does not pause audio or change routing.
            this.audioFocusChangeListener = focusChange -> {
                String typeOfChange = "AUDIOFOCUS_INVALID";
                switch(focusChange) {
                    case -3:
                        typeOfChange = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
                        break;
                    case -2:
                        typeOfChange = "AUDIOFOCUS_LOSS_TRANSIENT";
                        break;
                    case -1:
                        typeOfChange = "AUDIOFOCUS_LOSS";
                        break;
                    case 0:
                    default:
                        break;
                    case 1:
                        typeOfChange = "AUDIOFOCUS_GAIN";
                        break;
                    case 2:
                        typeOfChange = "AUDIOFOCUS_GAIN_TRANSIENT";
                        break;
                    case 3:
                        typeOfChange = "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK";
                        break;
                    case 4:
                        typeOfChange = "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE";
                }

                Timber.tag(TAG).d("onAudioFocusChange: " + typeOfChange);
            };
            IntentFilter btIntentFilter = new IntentFilter();
            btIntentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            btIntentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            this.registerReceiver(this.bluetoothReceiver, btIntentFilter);
            int requestCode;
            // The test is strictly greater than O, so API 27 and later use AudioFocusRequest,
            // while API 26 itself takes the legacy call. stop repeats the same test so it abandons
            // focus the same way it was requested.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                // Voice communication with speech content when realAudioAt is true; media usage
                // with music content otherwise.
                AudioAttributes attribute = new AudioAttributes.Builder()
                        .setUsage(realAudioAt.get()?AudioAttributes.USAGE_VOICE_COMMUNICATION:AudioAttributes.USAGE_MEDIA)
                        .setContentType(realAudioAt.get()?AudioAttributes.CONTENT_TYPE_SPEECH :AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                // Delayed focus gain is accepted, so the request can return a result other than
                // granted, and every result other than granted takes the log-only else branch.
                mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setAudioAttributes(attribute)
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(audioFocusChangeListener)
                        .build();
                requestCode = this.audioManager.requestAudioFocus(mAudioFocusRequest);
            }else {
                requestCode = this.audioManager.requestAudioFocus(this.audioFocusChangeListener,realAudioAt.get()?AudioManager.STREAM_VOICE_CALL:AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
            if (requestCode == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Timber.tag(TAG).d("Audio focus request granted for VOICE_CALL streams");
            } else {
                Timber.tag(TAG).d("Audio focus request failed");
            }

            // Communication mode is set only for real calls; otherwise MODE_CURRENT is passed.
            this.audioManager.setMode(realAudioAt.get()?AudioManager.MODE_IN_COMMUNICATION:AudioManager.MODE_CURRENT);
            // Unmutes for the session; stop restores the saved mute state.
            this.setMicrophoneMute(false);
            // stop() releases the proximity sensor, so each later start watches it again.
            if (this.proximitySensor == null) {
                this.proximitySensor = AppRTCProximitySensor.create(this.apprtcContext, this::onProximitySensorChangedState);
            }
            // NONE here means no user choice, and updateAudioDeviceState then falls back to the
            // default device.
            this.userSelectedAudioDevice = audioDevice;
            // Clearing the selection and the set makes the routing pass below start fresh rather
            // than reuse results from an earlier session.
            this.selectedAudioDevice = AudioDevice.NONE;
            this.audioDevices.clear();
            // Seeds the Bluetooth flag from the adapter's headset profile.
            // updateBluetoothHeadsetState returns without doing anything when the value equals the
            // flag kept from before, which stop does not reset.
            this.updateBluetoothHeadsetState(this.bluetoothAdapter != null && this.bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED);
            this.updateAudioDeviceState();
            Timber.tag(TAG).d("AudioManager started");
        }
    }

    /**
     * Only acts while RUNNING. It stops SCO, unregisters the Bluetooth receiver, restores speaker,
     * mute and mode, abandons focus, releases the proximity sensor and drops the listener.
     */
    public void stop() {
        Timber.tag(TAG).d("stop");
        if (this.amState != AudioManagerState.RUNNING) {
            Timber.tag(TAG).d("Trying to stop AudioManager in incorrect state: " + this.amState);
        } else {
            if (this.isBtHeadsetConnected) {
                this.audioManager.stopBluetoothSco();
            }
            // The state changes before the restores, so wired-headset broadcasts arriving from
            // here on no longer reroute audio.
            this.amState = AudioManagerState.UNINITIALIZED;
            this.unregisterReceiver(this.bluetoothReceiver);
            this.setSpeakerphoneOn(this.savedIsSpeakerPhoneOn);
            this.setMicrophoneMute(this.savedIsMicrophoneMute);
            this.audioManager.setMode(this.savedAudioMode);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                if(mAudioFocusRequest !=null){
                    this.audioManager.abandonAudioFocusRequest(mAudioFocusRequest);
                }
                mAudioFocusRequest = null;
            } else {
                this.audioManager.abandonAudioFocus(this.audioFocusChangeListener);
            }
            this.audioFocusChangeListener = null;
            Timber.tag(TAG).d("Abandoned audio focus for VOICE_CALL streams");
            if (this.proximitySensor != null) {
                this.proximitySensor.stop();
                this.proximitySensor = null;
            }

            this.audioManagerEvents = null;
            Timber.tag(TAG).d("AudioManager stopped");
        }

    }

    /**
     * Accepts only SPEAKER_PHONE and EARPIECE. The earpiece falls back to the speaker on devices
     * without telephony, and any other value is logged while the old default is kept. Either way
     * the device state is recomputed.
     */
    public void setDefaultAudioDevice(AppRTCAudioManager.AudioDevice defaultDevice) {
        switch(defaultDevice) {
            case SPEAKER_PHONE:
                this.defaultAudioDevice = defaultDevice;
                break;
            case EARPIECE:
                if (this.hasEarpiece()) {
                    this.defaultAudioDevice = defaultDevice;
                } else {
                    this.defaultAudioDevice = AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
                }
                break;
            default:
                Timber.tag(TAG).d("Invalid default audio device selection");
        }

        Timber.tag(TAG).d("setDefaultAudioDevice(device=" + this.defaultAudioDevice + ")");
        this.updateAudioDeviceState();
    }

    /**
     * The choice is stored even when the device is not available; it only takes effect once the
     * device is in the set and no headset outranks it.
     */
    public void selectAudioDevice(AppRTCAudioManager.AudioDevice device) {
        if (!this.audioDevices.contains(device)) {
            Timber.tag(TAG).d("Can not select " + device + " from available " + this.audioDevices);
        }

        this.userSelectedAudioDevice = device;
        this.updateAudioDeviceState();
    }

    public Set<AppRTCAudioManager.AudioDevice> getAudioDevices() {
        // Returns an unmodifiable copy, so callers cannot change the internal set and later
        // rebuilds do not alter what they hold.
        return Collections.unmodifiableSet(new HashSet<>(this.audioDevices));
    }

    public AppRTCAudioManager.AudioDevice getSelectedAudioDevice() {
        return this.selectedAudioDevice;
    }

    /**
     * Applies a device only if it is in the current set; otherwise selectedAudioDevice keeps its
     * old value. Because NONE is never added to the set, the default branch is not reached through
     * here.
     */
    private void setAudioDeviceInternal(AppRTCAudioManager.AudioDevice device) {
        Timber.tag(TAG).d("setAudioDeviceInternal(device=" + device + ")");
        if (!this.audioDevices.contains(device)) {          //不含有当前要选择的device_type 直接返回
            Timber.tag(TAG).d("setAudioDeviceInternal(device=" + device + ") not contains");
        } else if(audioManager ==null) {
            return;
        }else {
            switch(device) {
                case SPEAKER_PHONE:
                    // SCO is turned on only for BLUETOOTH and the speaker only for SPEAKER_PHONE.
                    // Earpiece and wired headset get identical settings, so which one plays is
                    // left to the system's routing.
                    this.audioManager.setBluetoothScoOn(false);
                    this.setSpeakerphoneOn(true);
                    break;
                case EARPIECE:
                    this.audioManager.setBluetoothScoOn(false);
                    this.setSpeakerphoneOn(false);
                    break;
                case WIRED_HEADSET:
                    this.audioManager.setBluetoothScoOn(false);
                    this.setSpeakerphoneOn(false);
                    break;
                case BLUETOOTH:
                    this.audioManager.setBluetoothScoOn(true);
                    this.setSpeakerphoneOn(false);
                    break;
                default:
                    Timber.tag(TAG).d("Invalid audio device selection");
            }

            this.selectedAudioDevice = device;
        }
    }

    /**
     * The previous value is read only for logging; the new value is written unconditionally.
     */
    private void setSpeakerphoneOn(boolean on) {
        Timber.tag(TAG).d("setSpeakerphoneOn: " + on);
        boolean wasOn = this.audioManager.isSpeakerphoneOn();
        Timber.tag(TAG).d("setSpeakerphoneOn was on: " + wasOn);
        this.audioManager.setSpeakerphoneOn(on);
    }

    /**
     * Writes only when the mute state actually differs.
     */
    private void setMicrophoneMute(boolean on) {
        boolean wasMuted = this.audioManager.isMicrophoneMute();
        if (wasMuted != on) {
            this.audioManager.setMicrophoneMute(on);
        }
    }

    /**
     * An earpiece is assumed exactly when the device has the telephony feature, so devices without
     * telephony offer only speaker and headsets.
     */
    private boolean hasEarpiece() {
        return this.apprtcContext.getPackageManager().hasSystemFeature("android.hardware.telephony");
    }

    /**
     * Before API 23 this uses isWiredHeadsetOn. Later versions scan the reported devices and
     * return true on the first one whose type the log lines name as a wired headset or a USB audio
     * device.
     */
    private boolean hasWiredHeadset() {
        if (this.audioManager == null) {
            return false;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return this.audioManager.isWiredHeadsetOn();
        } else {
            AudioDeviceInfo[] devices = this.audioManager.getDevices(3);
            AudioDeviceInfo[] deviceArray = devices;
            int deviceCount = devices.length;

            for(int index = 0; index < deviceCount; ++index) {
                AudioDeviceInfo device = deviceArray[index];
                int type = device.getType();
                if (type == 3) {
                    Timber.tag(TAG).d("hasWiredHeadset: found wired headset");
                    return true;
                }

                if (type == 11) {
                    Timber.tag(TAG).d("hasWiredHeadset: found USB audio device");
                    return true;
                }
            }

            return false;
        }
    }

    private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        this.apprtcContext.registerReceiver(receiver, filter);
    }

    /**
     * Exceptions are caught and printed, so unregistering a receiver that is not registered, which
     * throws IllegalArgumentException, does not crash stop.
     */
    private void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            this.apprtcContext.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The flag is set before start so start reads it. If already RUNNING, only the mode changes;
     * the focus request and attributes from the earlier start stay in effect.
     */
    public void startForRealAudioCall(){
        realAudioAt.set(true);
        if (this.amState == AudioManagerState.RUNNING) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }else {
            this.start(null);
        }
    }

    /**
     * Same as the method above, but passes the listener and the user's device choice to start when
     * not yet RUNNING.
     */
    public void startForRealAudioCall(AudioManagerEvents event,AudioDevice audioDevices){
        realAudioAt.set(true);
        if (this.amState == AudioManagerState.RUNNING) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }else {
            this.start(event,audioDevices);
        }
    }

    /**
     * Clears the flag before stopping, so the next plain start requests media focus again.
     */
    public void stopForRealAudioCall(){
        realAudioAt.set(false);
        this.stop();
    }

    /**
     * Acts only in "auto" mode and only when the set is exactly earpiece and speaker, that is,
     * with no headset attached. Near selects the earpiece and far selects the speaker. It calls
     * setAudioDeviceInternal directly, so the listener is not notified.
     */
    private void onProximitySensorChangedState() {
        if (this.useSpeakerphone.equals(SPEAKERPHONE_AUTO)) {
            if (this.audioDevices.size() == 2 && this.audioDevices.contains(AudioDevice.EARPIECE) && this.audioDevices.contains(AudioDevice.SPEAKER_PHONE)) {
                if (this.proximitySensor.sensorReportsNearState()) {
                    this.setAudioDeviceInternal(AudioDevice.EARPIECE);
                } else {
                    this.setAudioDeviceInternal(AudioDevice.SPEAKER_PHONE);
                }
            }

        }
    }

    /**
     * Rebuilds the available set from the headset flags and telephony support, picks one device
     * and applies it, then notifies the listener.
     */
    private void updateAudioDeviceState() {
        Timber.tag(TAG).d("--- updateAudioDeviceState: wired headset=" + this.hasWiredHeadset + ", BT state=" + this.isBtHeadsetConnected + ", BT Soc Active:"+bluetoothScoActive);
        Timber.tag(TAG).d("Device status: available=" + this.audioDevices + ", selected=" + this.selectedAudioDevice + ", user selected=" + this.userSelectedAudioDevice);
        Set<AudioDevice> newAudioDevices = new HashSet<>();
        if (this.isBtHeadsetConnected) {
            newAudioDevices.add(AppRTCAudioManager.AudioDevice.BLUETOOTH);
        }

        if (this.hasWiredHeadset) {
            newAudioDevices.add(AppRTCAudioManager.AudioDevice.WIRED_HEADSET);
        }

        // The speaker is always listed, so the set is never empty.
        newAudioDevices.add(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
        if (this.hasEarpiece()) {
            newAudioDevices.add(AppRTCAudioManager.AudioDevice.EARPIECE);
        }

        // Replaces the set with a new object instead of mutating it, so copies returned earlier by
        // getAudioDevices stay unchanged.
        this.audioDevices = newAudioDevices;
        AudioDevice newAudioDevice;
        // Priority is Bluetooth, then wired headset, then the user's choice, then the default device. For
        // example, with a Bluetooth and a wired headset both present, the set is {BLUETOOTH,
        // WIRED_HEADSET, SPEAKER_PHONE, EARPIECE} on a phone and BLUETOOTH is selected.
        if (this.isBtHeadsetConnected) {
            newAudioDevice = AppRTCAudioManager.AudioDevice.BLUETOOTH;
        } else if (this.hasWiredHeadset) {
            newAudioDevice = AppRTCAudioManager.AudioDevice.WIRED_HEADSET;
        } else {
            if (this.userSelectedAudioDevice != AudioDevice.NONE) {
                newAudioDevice = this.userSelectedAudioDevice;
            } else {
                newAudioDevice = this.defaultAudioDevice;
            }
        }
        // If the chosen device is not in the set, as with an unavailable user choice, nothing is
        // applied, but the listener below is still told about newAudioDevice.
        this.setAudioDeviceInternal(newAudioDevice);
        if (this.audioManagerEvents != null) {
            audioManagerEvents.onAudioDeviceChanged(newAudioDevice, this.audioDevices);
        }
        Timber.tag(TAG).d("--- updateAudioDeviceState done");
    }

    /**
     * Set from SCO broadcasts to whether the SCO link is connected; cleared when the headset is
     * reported disconnected.
     */
    private boolean bluetoothScoActive = false;
    /**
     * Drives the top routing priority; it stays false until a connected headset is reported.
     */
    private boolean isBtHeadsetConnected;

    /**
     * Marks that SCO start was requested and that the next SCO connected or disconnected broadcast
     * decides the routing.
     */
    private boolean needSwitchToBluetoothAfterScoActivates = false;

    /**
     * Ignores repeated reports of the same state. On connect, if SCO is already up, routing
     * happens at once; otherwise SCO start is scheduled and routing waits for the connected
     * broadcast. On disconnect, SCO is marked inactive and routing falls back to the other
     * devices.
     */
    private void updateBluetoothHeadsetState(boolean hasActivedHead) {
        if (hasActivedHead == this.isBtHeadsetConnected) {
            return;
        }
        Timber.tag(TAG).d("updateBluetoothHeadsetState: " + hasActivedHead);
        this.isBtHeadsetConnected = hasActivedHead;
        if (hasActivedHead) {
            if (this.bluetoothScoActive) {
                Timber.tag(TAG).d("SCO already active, setting audio routing");
                this.updateAudioDeviceState();
            } else {
                Timber.tag(TAG).d("startBluetoothSco");
                needSwitchToBluetoothAfterScoActivates = true;
                // SCO start is posted to the main looper after 500 ms, and the pending flag is set
                // first so the resulting SCO broadcast can be matched to this request.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (audioManager != null) {
                            audioManager.startBluetoothSco();
                        }
                    }
                }, 500);
            }
        } else {
            // Bluetooth headset is disconnected.
            bluetoothScoActive = false;
            this.updateAudioDeviceState();
        }
    }

    /**
     * Registered only while RUNNING; turns headset connection and SCO audio broadcasts into calls
     * to updateBluetoothHeadsetState and updateAudioDeviceState.
     */
    public class BluetoothHeadsetBroadcastReceiver extends BroadcastReceiver {
        private BluetoothHeadsetBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                Timber.tag(TAG).d("bt headset state = " + intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, 0));
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
                // A missing extra counts as disconnected.
                updateBluetoothHeadsetState(state == BluetoothHeadset.STATE_CONNECTED);
            } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent.getAction())) {
                // SCO updates are ignored while no headset is known to be connected.
                if(isBtHeadsetConnected ==false){
                    return;
                }
                int scoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
                Timber.tag(TAG).d("Bluetooth SCO state updated: " + scoState);
                if (scoState == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                    //等待连接
                    return;
                }
                // A disconnected SCO link while the adapter is off or the headset profile is not
                // connected is treated as the headset being gone, not as a link to retry.
                if(scoState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED && isBtHeadsetConnected) {
                    if(!bluetoothAdapter.isEnabled() || bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) != BluetoothProfile.STATE_CONNECTED) {
                        //蓝牙断开了
                        updateBluetoothHeadsetState(false);
                        return;
                    }
                }
                
                //0,断开 1.连接成功
                bluetoothScoActive = scoState == AudioManager.SCO_AUDIO_STATE_CONNECTED;
                // Example: a headset connects, the pending flag is set and SCO start is posted;
                // CONNECTED then arrives, the flag clears and routing picks BLUETOOTH. If
                // DISCONNECTED arrives while the flag is set, the start is treated as failed and
                // the headset as disconnected. If DISCONNECTED arrives with no pending start and
                // the profile still connected, SCO start is retried after 500 ms.
                if(bluetoothScoActive && needSwitchToBluetoothAfterScoActivates){
                    needSwitchToBluetoothAfterScoActivates = false;
                    updateAudioDeviceState();
                }else if(!bluetoothScoActive && needSwitchToBluetoothAfterScoActivates) {
                    //sco开启失败
                    needSwitchToBluetoothAfterScoActivates =false;
                    updateBluetoothHeadsetState(false);
                }else if (!bluetoothScoActive) {
                    needSwitchToBluetoothAfterScoActivates = true;
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (audioManager != null) {
                                audioManager.startBluetoothSco();
                            }
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Kept registered for the whole life of the instance; it updates hasWiredHeadset on every plug
     * broadcast but reroutes only while RUNNING.
     */
    public class WiredHeadsetReceiver extends BroadcastReceiver {
        private static final int STATE_UNPLUGGED = 0;
        private static final int STATE_PLUGGED = 1;
        private static final int HAS_NO_MIC = 0;
        private static final int HAS_MIC = 1;

        private WiredHeadsetReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to 0, which reads as unplugged and no microphone.
            int state = intent.getIntExtra("state", 0);
            int microphone = intent.getIntExtra("microphone", 0);
            String name = intent.getStringExtra("name");
            Timber.tag(TAG).d("WiredHeadsetReceiver.onReceive" + AppRTCUtils.getThreadInfo() + ": a=" + intent.getAction() + ", s=" + (state == 0 ? "unplugged" : "plugged") + ", m=" + (microphone == 1 ? "mic" : "no mic") + ", n=" + name + ", sb=" + this.isInitialStickyBroadcast());
            // Only a state of 1 counts as plugged; the microphone extra and name are used only for
            // logging.
            AppRTCAudioManager.this.hasWiredHeadset = state == 1;
            if (AppRTCAudioManager.this.amState == AudioManagerState.RUNNING) {
                AppRTCAudioManager.this.updateAudioDeviceState();
            }
        }
    }
}
