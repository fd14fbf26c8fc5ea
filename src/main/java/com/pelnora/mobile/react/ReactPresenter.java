/*
 * Holds the ReactHostView it was built with and has no other behaviour.
 */
package com.pelnora.mobile.react;

public class ReactPresenter {
    ReactHostView view;

    public ReactPresenter(ReactHostView view){
        this.view = view;
    }    
}
