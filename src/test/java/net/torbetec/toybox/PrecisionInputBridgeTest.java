/*
 * Sends key and motion events into AppActivity the way the platform would, and records what
 * reaches the game through a shadow of PrecisionInputBridge's native entry points. The setup
 * registers an alphabetic keyboard and two gamepads with joystick axes, and only one of the
 * gamepads reports a B button. The tests cover gamepad buttons and mouse scroll, keyboard keys
 * against a focused text field, cancelling held input on focus loss and disconnect, the stick's
 * dead zone and the hat, and keys left to the Cocos view.
 */
package net.torbetec.toybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.Looper;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.util.ReflectionHelpers;

/** Input through AppActivity as the platform delivers it; the game's native side is recorded. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrecisionInputBridgeTest.ShadowNativeInput.class)
public class PrecisionInputBridgeTest {
    /**
     * Fixed device ids that the helpers stamp on events; fromDevice looks each device up by its
     * id.
     */
    private static final int KEYBOARD = 7;
    private static final int GAMEPAD = 8;
    /**
     * Built like GAMEPAD but never given KEYCODE_BUTTON_B, so the tests can show that its joystick
     * events are not taken.
     */
    private static final int GAMEPAD_WITHOUT_B = 9;

    /** Stands in for the game's native input entry points and records what reaches them. */
    @Implements(PrecisionInputBridge.class)
    public static class ShadowNativeInput {
        /**
         * Static and shared across tests; the setup clears it after launch, so each test sees only
         * its own calls.
         */
        static final List<String> sCalls = new ArrayList<>();

        @Implementation
        protected static boolean nativeOnKeyboardKeyEvent(int keyCode, boolean pressed, boolean repeat) {
            sCalls.add("key " + keyCode + " " + pressed + " " + repeat);
            return false;
        }

        @Implementation
        protected static void nativeOnMouseScroll(float x, float y, float scrollX, float scrollY) {
            sCalls.add("scroll " + x + " " + y + " " + scrollX + " " + scrollY);
        }

        @Implementation
        protected static void nativeOnGamepadKey(int keyCode, boolean pressed, boolean canceled) {
            sCalls.add("pad " + keyCode + " " + pressed + " " + canceled);
        }

        @Implementation
        protected static void nativeOnGamepadClickButton(boolean pressed, boolean canceled) {
            sCalls.add("click " + pressed + " " + canceled);
        }

        @Implementation
        protected static void nativeOnGamepadStick(float x, float y) {
            sCalls.add("stick " + x + " " + y);
        }
    }

    private AppActivity mActivity;

    @Before
    public void launchWithKeyboardAndGamepads() {
        mActivity = Robolectric.buildActivity(AppActivity.class).setup().get();
        final ShadowInputManager inputManager = shadowOf(mActivity.getSystemService(InputManager.class));
        inputManager.addInputDevice(InputDeviceBuilder.newBuilder().setId(KEYBOARD)
                .setSources(InputDevice.SOURCE_KEYBOARD).setKeyboardType(InputDevice.KEYBOARD_TYPE_ALPHABETIC).build());
        for (int id : new int[] {GAMEPAD, GAMEPAD_WITHOUT_B}) {
            final InputDeviceBuilder gamepad = InputDeviceBuilder.newBuilder().setId(id)
                    .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
            for (int axis : new int[] {MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ}) {
                // addMotionRange takes min -1, max 1 and flat 0.1, then fuzz and resolution of 0.
                gamepad.addMotionRange(axis, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f);
            }
            inputManager.addInputDevice(gamepad.build());
        }
        inputManager.addInputDeviceKeys(GAMEPAD, new int[] {KeyEvent.KEYCODE_BUTTON_B});
        // Idling lets the device-added callbacks and launch-time work finish, and clearing
        // afterwards drops any calls they made.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowNativeInput.sCalls.clear();
    }

    /** Robolectric's events look their device up only through the shadow, as the platform would by id. */
    private static <T extends InputEvent> T fromDevice(T event) {
        ((ShadowInputEvent)Shadow.extract(event)).setDevice(InputDevice.getDevice(event.getDeviceId()));
        return event;
    }

    private boolean key(int action, int keyCode, int repeat, int deviceId, int source) {
        // KeyEvent arguments: down and event time 0, action, key code, repeat count, meta state 0,
        // device id, scan code 0, flags 0 and source.
        return mActivity.dispatchKeyEvent(fromDevice(new KeyEvent(0, 0, action, keyCode, repeat, 0, deviceId, 0, 0, source)));
    }

    private boolean padKey(int action, int keyCode, int repeat) {
        return key(action, keyCode, repeat, GAMEPAD, InputDevice.SOURCE_GAMEPAD);
    }

    private boolean keyboardKey(int action, int keyCode) {
        return key(action, keyCode, 0, KEYBOARD, InputDevice.SOURCE_KEYBOARD);
    }

    private static MotionEvent motion(int action, int source, int deviceId, float... axisValues) {
        final MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        final MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        // axisValues is read in pairs of axis id and value: for example, AXIS_X, 10f sets X to 10.
        // The id travels as a float and is cast back to int.
        for (int i = 0; i < axisValues.length; i += 2) {
            coords.setAxisValue((int)axisValues[i], axisValues[i + 1]);
        }
        return fromDevice(MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1f, 1f, deviceId, 0, source, 0));
    }

    @Test
    public void gamepadButtonsAndMouseScrollReachTheGame() {
        assertTrue(padKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0));
        // A repeat of the held A button returns true but records nothing, so only one press of
        // keycode 96 reaches the game.
        assertTrue(padKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 1));
        assertTrue(padKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0));
        // B is reported through the click-button entry point, not as a pad key.
        assertTrue(padKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B, 0));
        assertTrue(padKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B, 0));
        // A mouse scroll passes the pointer position (10, 20) and both scroll axes (1, -2) on
        // unchanged.
        assertTrue(mActivity.onGenericMotionEvent(motion(MotionEvent.ACTION_SCROLL, InputDevice.SOURCE_MOUSE, 0,
                MotionEvent.AXIS_X, 10f, MotionEvent.AXIS_Y, 20f,
                MotionEvent.AXIS_HSCROLL, 1f, MotionEvent.AXIS_VSCROLL, -2f)));

        assertEquals(List.of("pad 96 true false", "pad 96 false false", "click true false", "click false false",
                "scroll 10.0 20.0 1.0 -2.0"), ShadowNativeInput.sCalls);
    }

    @Test
    public void keyboardArrowsReachTheGameAndTextFieldsTakeOtherKeys() {
        assertTrue(keyboardKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(keyboardKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        // With no text field focused, A goes to the game as keycode 29.
        keyboardKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);

        final EditText editText = new EditText(mActivity);
        ((ViewGroup)mActivity.findViewById(android.R.id.content)).addView(editText);
        shadowOf(Looper.getMainLooper()).idle();
        editText.requestFocus();
        shadowOf(mActivity).setCurrentFocus(editText);
        editText.setOnKeyListener((view, keyCode, event) -> {
            ShadowNativeInput.sCalls.add("text field " + keyCode);
            return false;
        });
        // With the EditText focused, B (keycode 30) goes to the text field on both press and
        // release and never reaches the game.
        keyboardKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B);
        keyboardKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_B);
        // A was pressed before the text field took focus, so its release still reaches the game as
        // keycode 29, and the text field then sees it too.
        keyboardKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);

        assertEquals(List.of("key 21 true false", "key 21 false false", "key 29 true false",
                "text field 30", "text field 30", "key 29 false false", "text field 29"), ShadowNativeInput.sCalls);
    }

    @Test
    public void focusLossAndDisconnectCentreTheStickAndCancelHeldButtons() {
        padKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0);
        padKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 0);
        ShadowNativeInput.sCalls.clear();

        // Losing focus centres the stick, releases the click button, and releases A (96) and
        // DPAD_UP (19), all marked canceled.
        mActivity.onWindowFocusChanged(false);

        assertEquals(List.of("stick 0.0 0.0", "click false true", "pad 96 false true", "pad 19 false true"),
                ShadowNativeInput.sCalls);

        // The listener the activity registered is taken as the last one in InputManagerGlobal's
        // list, since the test has no other handle on it.
        final ArrayList<?> delegates = ReflectionHelpers.getField(InputManagerGlobal.getInstance(), "mInputDeviceListeners");
        final InputManager.InputDeviceListener listener =
                ReflectionHelpers.getField(delegates.get(delegates.size() - 1), "mListener");
        // After GAMEPAD is added again, B is held and the stick is pushed to 0.8, so there is held
        // input for the disconnect to cancel.
        listener.onInputDeviceAdded(GAMEPAD);
        padKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B, 0);
        mActivity.onGenericMotionEvent(motion(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_JOYSTICK, GAMEPAD,
                MotionEvent.AXIS_X, 0.8f));
        ShadowNativeInput.sCalls.clear();
        final ShadowInputManager inputManager = shadowOf(mActivity.getSystemService(InputManager.class));
        inputManager.removeInputDevice(GAMEPAD);
        inputManager.removeInputDevice(GAMEPAD_WITHOUT_B);
        // With both gamepads gone, the removal centres the stick and cancels the held click; no
        // pad key is reported, because A was already released on focus loss.
        listener.onInputDeviceRemoved(GAMEPAD);

        assertEquals(List.of("stick 0.0 0.0", "click false true"), ShadowNativeInput.sCalls);
    }

    @Test
    public void stickHasADeadZoneAndClampAndTheHatPressesTheDpad() {
        // In one event, X 0.05 falls inside the dead zone and becomes 0, Y 0.8 reaches the game as
        // 1.0, and HAT_X -1 presses DPAD_LEFT (21), which is recorded before the stick.
        assertTrue(mActivity.onGenericMotionEvent(motion(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_JOYSTICK, GAMEPAD,
                MotionEvent.AXIS_X, 0.05f, MotionEvent.AXIS_Y, 0.8f, MotionEvent.AXIS_RZ, 0.5f,
                MotionEvent.AXIS_HAT_X, -1f)));
        // HAT_X moving from -1 to 1 releases 21 and then presses DPAD_RIGHT (22); X -0.5 passes
        // through as -0.5.
        mActivity.onGenericMotionEvent(motion(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_JOYSTICK, GAMEPAD,
                MotionEvent.AXIS_X, -0.5f, MotionEvent.AXIS_HAT_X, 1f));
        // An event with no axes set centres everything: 22 is released and the stick reads 0, 0.
        mActivity.onGenericMotionEvent(motion(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_JOYSTICK, GAMEPAD));
        // Joystick events from the device without a B button return false and record nothing.
        assertFalse(mActivity.onGenericMotionEvent(motion(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_JOYSTICK,
                GAMEPAD_WITHOUT_B, MotionEvent.AXIS_X, 1f)));

        assertEquals(List.of("pad 21 true false", "stick 0.0 1.0",
                "pad 21 false false", "pad 22 true false", "stick -0.5 0.0",
                "pad 22 false false", "stick 0.0 0.0"), ShadowNativeInput.sCalls);
    }

    @Test
    public void keysTheCocosViewHandlesAndSoftKeysAreLeftAlone() {
        // Enter from the keyboard is left to the Cocos view and records nothing.
        keyboardKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        keyboardKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
        // Device id -1 is KeyCharacterMap.VIRTUAL_KEYBOARD, the id that soft keys carry. Such keys
        // are not taken, so DPAD_LEFT returns false and A records nothing.
        assertFalse(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0, -1, InputDevice.SOURCE_KEYBOARD));
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, -1, InputDevice.SOURCE_KEYBOARD);
        assertTrue(ShadowNativeInput.sCalls.isEmpty());
    }
}
