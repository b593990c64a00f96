/* Stand-in for libVLC's Util: the video player engine is not rebuilt here, so there is no instance to make. */
package org.videolan.vlc;

import org.videolan.libvlc.LibVlcException;

public class Util {
    public static Object getLibVlcInstance() throws LibVlcException {
        // Always null here; VLC's Util returns an initialised LibVLC.
        return null;
    }
}
