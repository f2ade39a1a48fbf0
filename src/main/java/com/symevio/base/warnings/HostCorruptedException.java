/*
 * Exception carrying CODE_HOST_CORRUPTED (-106), with no detail message.
 */
package com.symevio.base.warnings;

public class HostCorruptedException extends BaseException {

    public HostCorruptedException() {
        super(CODE_HOST_CORRUPTED);
    }
}
