package com.symevio.classes;

import android.text.method.PasswordTransformationMethod;

/**
 * Masks the password field's text (LoginFragment).
 */
public class MyTransformation extends PasswordTransformationMethod {
}
