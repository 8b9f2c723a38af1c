/*
 * Receives show and hide notices from PIPVideoManager.
 */
package org.apache.weex.commons.util.pip;

public interface PIPCallback {
    void onVideoStatusChanged(VideoStatus videoStatus);
}
