/*
 * Stand-in for cocos2d-x's Cocos2dxEditBox (the engine is not in this source), the text field the
 * engine adds to the layout when the game opens one.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;

public class Cocos2dxEditBox extends EditText {
    public Cocos2dxEditBox(Context context) {
        super(context);
    }
}
