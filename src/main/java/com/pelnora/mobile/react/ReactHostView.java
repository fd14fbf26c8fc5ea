/*
 * Empty marker interface implemented by ReactMainActivity and held by ReactPresenter.
 */
package com.pelnora.mobile.react;

public interface ReactHostView {
}
