/*
 * Logs a failure under the caller's method name through App.logD, so the output appears only in
 * debug builds. A BaseException shows its code, for example "load() -> BaseException code: 5", and
 * any other throwable shows its message.
 */
package com.symevio.base;

import com.symevio.base.warnings.BaseException;

public class ErrorHandle {

	public static void handle(String methodName, Throwable throwable) {
		if (throwable instanceof BaseException) {
			App.logD("%s() -> %s code: %d", methodName, throwable.getClass().getSimpleName(), ((BaseException) throwable).getCode());
		} else {
			App.logD("%s() -> %s: %s", methodName, throwable.getClass().getSimpleName(), throwable.getMessage());
		}
	}

	private ErrorHandle() {
	}
}
