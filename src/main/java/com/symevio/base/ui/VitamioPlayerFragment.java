/*
 * Declares a BaseFragment subclass that adds no behaviour of its own.
 */
package com.symevio.base.ui;

public class VitamioPlayerFragment extends BaseFragment {
}
