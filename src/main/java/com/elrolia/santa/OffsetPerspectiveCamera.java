/*
 * Perspective camera whose update rebuilds projection, view, combined and, on request, the
 * frustum, with the far plane pushed farOffset beyond far; setFarOffset takes effect on the next
 * update.
 */
package com.elrolia.santa;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

public class OffsetPerspectiveCamera extends PerspectiveCamera {
    private Vector3 tmpPosition=new Vector3();

    public void setFarOffset(float farOffset) {
        this.farOffset = farOffset;
    }

    private float farOffset=0;
    public OffsetPerspectiveCamera(float fieldOfViewY, float viewportWidth, float viewportHeight) {
        super(fieldOfViewY, viewportWidth, viewportHeight);
    }

    @Override
    public void update(boolean updateFrustum) {
        // Field initializers run after the superclass constructor, so if update is called from it,
        // tmpPosition is still null.
        if(tmpPosition==null)
            tmpPosition=new Vector3();
        float aspect = viewportWidth / viewportHeight;
        // the far plane is pushed out by the extra offset
        projection.setToProjection(Math.abs(near), Math.abs(far+farOffset), fieldOfView, aspect);

        tmpPosition.set(position);
        tmpPosition.add(direction);
        view.setToLookAt(position, tmpPosition, up);
        combined.set(projection);
        // combined becomes projection times view.
        Matrix4.mul(combined.val, view.val);

        if (updateFrustum) {
            invProjectionView.set(combined);
            Matrix4.inv(invProjectionView.val);
            frustum.update(invProjectionView);
        }
    }
}
