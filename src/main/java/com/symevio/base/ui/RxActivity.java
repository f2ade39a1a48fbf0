package com.symevio.base.ui;

/**
 * The rxlifecycle activity under the name the TV activities use.
 */
public class RxActivity extends com.trello.rxlifecycle.components.RxActivity {
}
