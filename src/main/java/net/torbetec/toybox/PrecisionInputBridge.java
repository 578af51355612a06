/*
 * Forwards hardware keyboard keys, mouse-wheel scrolls and gamepad input from Android events to
 * native code, and tracks whether a physical keyboard or a gamepad is attached. initialize stores
 * the application context and reports the starting keyboard and gamepad state. It then registers a
 * listener on the main looper that checks both again on every device change. The event methods
 * filter by source and key code and return true when they consume the event; they do nothing until
 * initialize has run or while setEnabled(false) is in effect. Gamepad presses, including hat
 * directions, are recorded so that focus loss or a disconnect can send matching canceled releases.
 */
package net.torbetec.toybox;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public final class PrecisionInputBridge {
    private static final String TAG = "PrecisionInput";

    /**
     * Set by initialize; while it is null, updatePhysicalKeyboardState returns without checking.
     */
    private static Context sAppContext;
    /**
     * Gates every event handler; initialize sets it before sending its first native notification.
     */
    private static volatile boolean sReady;
    private static volatile boolean sEnabled = true;
    private static volatile boolean sHasPhysicalKeyboard;
    private static volatile boolean sGamepadConnected;
    /**
     * Key codes that trackKeyEvent saw go down and not yet up; takePendingRelease removes entries.
     */
    private static final SparseBooleanArray sPressedKeys = new SparseBooleanArray();
    /**
     * Gamepad key codes reported as pressed to native code, including D-pad codes made from hat
     * movement, so releaseGamepadKeys can cancel each one.
     */
    private static final SparseBooleanArray sPressedGamepadKeys = new SparseBooleanArray();
    /**
     * Last rounded hat values: negative is left or up, positive is right or down, zero is centred.
     */
    private static int sHatX;
    private static int sHatY;

    private PrecisionInputBridge() {
    }

    /**
     * The first keyboard report passes notify=false, while later changes from
     * updatePhysicalKeyboardState pass true.
     */
    public static void initialize(Context context) {
        sAppContext = context.getApplicationContext();
        sReady = true;
        sHasPhysicalKeyboard = detectPhysicalKeyboard(sAppContext);
        nativeOnPhysicalKeyboardChanged(sHasPhysicalKeyboard, false);
        sGamepadConnected = detectGamepad();
        nativeOnGamepadConnectionChanged(sGamepadConnected);

        InputManager input = (InputManager)sAppContext.getSystemService(Context.INPUT_SERVICE);
        // Without the input service the starting state is still reported, but later device changes
        // are not tracked.
        if (input == null) return;
        // Each callback ignores the device id and scans all devices again, since any add, change
        // or removal may affect either status.
        input.registerInputDeviceListener(new InputManager.InputDeviceListener() {
            @Override public void onInputDeviceAdded(int deviceId) {
                refreshPhysicalKeyboard();
                refreshGamepad();
            }
            @Override public void onInputDeviceChanged(int deviceId) {
                refreshPhysicalKeyboard();
                refreshGamepad();
            }
            @Override public void onInputDeviceRemoved(int deviceId) {
                refreshPhysicalKeyboard();
                refreshGamepad();
            }
        }, new Handler(Looper.getMainLooper()));
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static boolean hasPhysicalKeyboard() {
        return sHasPhysicalKeyboard;
    }

    /**
     * Takes only the four arrow codes from a non-virtual keyboard device; gamepad D-pad events are
     * refused here so onGamepadKeyEvent handles them. An arrow event whose action is neither DOWN
     * nor UP still returns true without being forwarded.
     */
    public static boolean onArrowKeyEvent(KeyEvent event) {
        if (!sReady || !sEnabled) return false;
        int keyCode = event.getKeyCode();
        if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN
            && keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            return false;
        }
        if (isGamepadEvent(event)) return false;
        if (!isFromHardwareKeyboard(event)) return false;
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_UP) {
            nativeOnKeyboardKeyEvent(keyCode, action == KeyEvent.ACTION_DOWN, event.getRepeatCount() > 0);
        }
        return true;
    }

    /**
     * Forwards other hardware keyboard keys, except those isHandledByCocosView lists, and returns
     * native code's answer, so native code decides whether the key is consumed.
     */
    public static boolean onUnhandledKeyEvent(KeyEvent event) {
        if (!sReady || !sEnabled) return false;
        int action = event.getAction();
        if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP) return false;
        if (isGamepadEvent(event)) return false;
        int keyCode = event.getKeyCode();
        if (!isFromHardwareKeyboard(event) || isHandledByCocosView(keyCode)) return false;
        return nativeOnKeyboardKeyEvent(keyCode, action == KeyEvent.ACTION_DOWN, event.getRepeatCount() > 0);
    }

    public static boolean onGenericMotionEvent(MotionEvent event) {
        if (!sReady || !sEnabled) return false;
        // Wheel deltas are sent with the pointer position, and the scroll is always consumed.
        if (event.isFromSource(InputDevice.SOURCE_CLASS_POINTER) && event.getAction() == MotionEvent.ACTION_SCROLL) {
            float scrollX = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
            float scrollY = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
            nativeOnMouseScroll(event.getX(), event.getY(), scrollX, scrollY);
            return true;
        }
        if (event.isFromSource(InputDevice.SOURCE_JOYSTICK) && event.getAction() == MotionEvent.ACTION_MOVE) {
            InputDevice device = event.getDevice();
            // Only joysticks that report a B button are treated as gamepads here; others fall
            // through and return false.
            if (device == null || !device.hasKeys(KeyEvent.KEYCODE_BUTTON_B)[0]) return false;
            updateHat(event);
            // The hat is processed first, as D-pad key events. Left (X/Y) and right (Z/RZ) sticks
            // are summed into one stick: X 0.8 plus Z 0.5 gives 1.3, which clampAxis turns into 1.
            float x = getCenteredAxis(event, device, MotionEvent.AXIS_X)
                + getCenteredAxis(event, device, MotionEvent.AXIS_Z);
            float y = getCenteredAxis(event, device, MotionEvent.AXIS_Y)
                + getCenteredAxis(event, device, MotionEvent.AXIS_RZ);
            nativeOnGamepadStick(clampAxis(x), clampAxis(y));
            return true;
        }
        return false;
    }

    /**
     * B goes to the separate click-button call, and the other handled keys go through
     * sendGamepadKey. A release passes isCanceled through. Repeated downs are consumed without
     * being forwarded, so holding a button reports one press.
     */
    public static boolean onGamepadKeyEvent(KeyEvent event) {
        if (!sReady || !sEnabled || !isGamepadEvent(event) || !isHandledGamepadKey(event.getKeyCode())) return false;
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        if (action == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BUTTON_B) {
                nativeOnGamepadClickButton(false, event.isCanceled());
            } else {
                sendGamepadKey(keyCode, false, event.isCanceled());
            }
        } else if (action == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (keyCode == KeyEvent.KEYCODE_BUTTON_B) {
                nativeOnGamepadClickButton(true, false);
            } else {
                sendGamepadKey(keyCode, true, false);
            }
        }
        return true;
    }

    /**
     * Records keys whatever sReady and sEnabled are.
     */
    public static void trackKeyEvent(KeyEvent event) {
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            sPressedKeys.put(event.getKeyCode(), true);
        } else if (action == KeyEvent.ACTION_UP) {
            sPressedKeys.delete(event.getKeyCode());
        }
    }

    /**
     * True only for an UP whose key was tracked as down; the entry is removed, so a second UP for
     * the same key returns false.
     */
    public static boolean takePendingRelease(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_UP) return false;
        int keyCode = event.getKeyCode();
        if (!sPressedKeys.get(keyCode)) return false;
        sPressedKeys.delete(keyCode);
        return true;
    }

    static void refreshPhysicalKeyboard() {
        updatePhysicalKeyboardState();
    }

    static void refreshGamepad() {
        updateGamepadState();
    }

    /**
     * Does the same reset as a disconnect, but leaves sGamepadConnected unchanged and sends no
     * connection event.
     */
    public static void onWindowFocusLost() {
        if (!sReady) return;
        nativeOnGamepadStick(0f, 0f);
        nativeOnGamepadClickButton(false, true);
        releaseGamepadKeys();
    }

    /**
     * Native code is told only when the result differs from the stored value.
     */
    private static void updatePhysicalKeyboardState() {
        Context context = sAppContext;
        if (context == null) return;
        boolean hasKeyboard = detectPhysicalKeyboard(context);
        if (hasKeyboard == sHasPhysicalKeyboard) return;

        sHasPhysicalKeyboard = hasKeyboard;
        if (sReady) nativeOnPhysicalKeyboardChanged(hasKeyboard, true);
    }

    /**
     * The stick is centred, the click cancelled and held keys released before native code is told
     * of a disconnect, so no press is left without its release.
     */
    private static void updateGamepadState() {
        boolean connected = detectGamepad();
        if (connected == sGamepadConnected) return;
        sGamepadConnected = connected;
        if (!connected) {
            nativeOnGamepadStick(0f, 0f);
            nativeOnGamepadClickButton(false, true);
            releaseGamepadKeys();
        }
        // A connection event is sent after the reset on disconnect; connecting sends only this
        // event.
        nativeOnGamepadConnectionChanged(connected);
    }

    /**
     * True as soon as any non-virtual device supports the gamepad or joystick source.
     */
    private static boolean detectGamepad() {
        for (int deviceId : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(deviceId);
            if (device == null || device.isVirtual() || !isGamepadDevice(device)) continue;
            return true;
        }
        return false;
    }

    /**
     * Keys outside this set make onGamepadKeyEvent return false, so other code can handle them.
     */
    private static boolean isHandledGamepadKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_BUTTON_A
            || keyCode == KeyEvent.KEYCODE_BUTTON_B
            || keyCode == KeyEvent.KEYCODE_BUTTON_X
            || keyCode == KeyEvent.KEYCODE_BUTTON_Y
            || keyCode == KeyEvent.KEYCODE_DPAD_UP
            || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
            || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
            || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    /**
     * All bits of each source constant must match, so a keyboard source that shares only the
     * button class bit with SOURCE_GAMEPAD is not taken for a gamepad.
     */
    private static boolean isGamepadEvent(KeyEvent event) {
        int source = event.getSource();
        return (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
            || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }

    private static boolean isGamepadDevice(InputDevice device) {
        return device.supportsSource(InputDevice.SOURCE_GAMEPAD)
            || device.supportsSource(InputDevice.SOURCE_JOYSTICK);
    }

    /**
     * Hat values are rounded, so -1.0 becomes -1 and 0.2 becomes 0.
     */
    private static void updateHat(MotionEvent event) {
        sHatX = updateHatAxis(sHatX, Math.round(event.getAxisValue(MotionEvent.AXIS_HAT_X)),
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT);
        sHatY = updateHatAxis(sHatY, Math.round(event.getAxisValue(MotionEvent.AXIS_HAT_Y)),
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN);
    }

    /**
     * When the value changes, the old direction is released before the new one is pressed. Going
     * from 1 to -1 on X sends a release of DPAD_RIGHT, then a press of DPAD_LEFT, and returns -1.
     * An unchanged value sends nothing.
     */
    private static int updateHatAxis(int currentValue, int value, int negativeKeyCode, int positiveKeyCode) {
        if (value == currentValue) return currentValue;
        if (currentValue != 0) sendGamepadKey(currentValue < 0 ? negativeKeyCode : positiveKeyCode, false, false);
        if (value != 0) sendGamepadKey(value < 0 ? negativeKeyCode : positiveKeyCode, true, false);
        return value;
    }

    /**
     * Values inside the device's flat range read as 0: with flat 0.1, 0.05 gives 0 and 0.3 stays
     * 0.3. An axis with no range on this source adds nothing.
     */
    private static float getCenteredAxis(MotionEvent event, InputDevice device, int axis) {
        InputDevice.MotionRange range = device != null ? device.getMotionRange(axis, event.getSource()) : null;
        if (range == null) return 0f;
        float value = event.getAxisValue(axis);
        return Math.abs(value) > range.getFlat() ? value : 0f;
    }

    private static float clampAxis(float value) {
        return Math.max(-1f, Math.min(1f, value));
    }

    /**
     * The pressed set is updated before native code is told, so a later releaseGamepadKeys matches
     * what native code has received.
     */
    private static void sendGamepadKey(int keyCode, boolean pressed, boolean canceled) {
        if (pressed) {
            sPressedGamepadKeys.put(keyCode, true);
        } else {
            sPressedGamepadKeys.delete(keyCode);
        }
        nativeOnGamepadKey(keyCode, pressed, canceled);
    }

    /**
     * Each recorded key gets a canceled release. The hat is reset to 0, so a direction still held
     * when input resumes is sent again as a fresh press.
     */
    private static void releaseGamepadKeys() {
        for (int i = sPressedGamepadKeys.size() - 1; i >= 0; --i) {
            nativeOnGamepadKey(sPressedGamepadKeys.keyAt(i), false, true);
        }
        sPressedGamepadKeys.clear();
        sHatX = 0;
        sHatY = 0;
    }

    /**
     * Keys left to the Cocos view; onUnhandledKeyEvent skips them, and arrow keys reach native
     * code through onArrowKeyEvent instead.
     */
    private static boolean isHandledByCocosView(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_UP
            || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
            || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
            || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
            || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
            || keyCode == KeyEvent.KEYCODE_ENTER
            || keyCode == KeyEvent.KEYCODE_BACK
            || keyCode == KeyEvent.KEYCODE_MENU
            || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
    }

    private static boolean isFromHardwareKeyboard(KeyEvent event) {
        // All keyboard source bits must be present, and a null or virtual device is refused.
        if ((event.getSource() & InputDevice.SOURCE_KEYBOARD) != InputDevice.SOURCE_KEYBOARD) return false;

        InputDevice device = event.getDevice();
        return device != null && !device.isVirtual();
    }

    /**
     * True if a non-virtual alphabetic keyboard that is not a gamepad is attached, or if the
     * configuration reports a QWERTY keyboard that is not hidden. Gamepads that also declare a
     * keyboard source are skipped.
     */
    static boolean detectPhysicalKeyboard(Context context) {
        boolean hasExternalKeyboard = false;
        for (int deviceId : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(deviceId);
            if (device == null || device.isVirtual()) continue;
            if (!device.supportsSource(InputDevice.SOURCE_KEYBOARD)) continue;
            if (device.getKeyboardType() != InputDevice.KEYBOARD_TYPE_ALPHABETIC) continue;
            if (isGamepadDevice(device)) continue;
            hasExternalKeyboard = true;
            break;
        }

        Configuration config = context.getResources().getConfiguration();
        boolean hardKeyboardVisible = config.keyboard == Configuration.KEYBOARD_QWERTY
            && config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
        return hasExternalKeyboard || hardKeyboardVisible;
    }

    /**
     * Callbacks into native code; their results and side effects are decided there.
     */
    private static native boolean nativeOnKeyboardKeyEvent(int keyCode, boolean pressed, boolean repeat);
    private static native void nativeOnMouseScroll(float x, float y, float scrollX, float scrollY);
    private static native void nativeOnPhysicalKeyboardChanged(boolean available, boolean notify);
    private static native void nativeOnGamepadKey(int keyCode, boolean pressed, boolean canceled);
    private static native void nativeOnGamepadClickButton(boolean pressed, boolean canceled);
    private static native void nativeOnGamepadStick(float x, float y);
    private static native void nativeOnGamepadConnectionChanged(boolean connected);
}
