/* Stand-in for libVLC's exception: the video player engine is not rebuilt here. */
package org.videolan.libvlc;

public class LibVlcException extends Exception {
}
