/*
 * States passed to PIPCallback when the picture-in-picture window shows or hides.
 */
package org.apache.weex.commons.util.pip;

public enum  VideoStatus {
   show,hide
}
