package com.symevio.base.ui;

/**
 * The rxlifecycle fragment under the name the TV fragments use.
 */
public class RxFragment extends com.trello.rxlifecycle.components.RxFragment {
}
