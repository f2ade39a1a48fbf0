package com.symevio.base.warnings;

/**
 * Thrown when a value typed by the user is not acceptable.
 */
public class InvalidValueException extends BaseException {
}
