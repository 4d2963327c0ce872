package com.ralvero.gorurabiotech.making.Activity;

/**
 * ActCamera asking the camera app for the front camera.
 */
public class ActFrontCamera extends ActCamera {

    @Override
    protected int getCameraFacing() {
        return 1;
    }
}
