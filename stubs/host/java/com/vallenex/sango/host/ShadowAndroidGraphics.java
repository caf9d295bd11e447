/*
 * GPU stand-in for the host run (Robolectric has no GPU): tells libGDX's Android graphics that
 * OpenGL ES 2.0 is there.
 */
package com.vallenex.sango.host;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * checkGL20 always answers true, whereas libGDX's AndroidGraphics asks EGL whether an OpenGL ES
 * 2.0 config exists.
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
