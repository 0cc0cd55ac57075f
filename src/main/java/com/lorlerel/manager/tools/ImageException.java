package com.lorlerel.manager.tools;

/**
 * Checked exception for local image work (resolving a picked image, decoding, writing or reading
 * the file to upload). It is kept apart from APIException and IOException so callers can catch it
 * in the same multi-catch; its message is shown to the user.
 */
public class ImageException extends Exception {

    public ImageException(String message) {
        super(message);
    }

    public ImageException(String message, Throwable cause) {
        super(message, cause);
    }
}
