/*
 * Exception using the no-argument base constructor, so its code is 0 and its message is "operation
 * failed".
 */
package com.symevio.base.warnings;

public class NullException extends BaseException {
}
