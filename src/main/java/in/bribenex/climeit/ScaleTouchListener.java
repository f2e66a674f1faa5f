/*
 * Gives a pressed view a shrink-on-press effect. Returning false from onTouch leaves the event
 * unconsumed, so the view's own click handling still runs after the scale change.
 */
package in.bribenex.climeit;

import android.view.MotionEvent;
import android.view.View;

class ScaleTouchListener implements View.OnTouchListener {

    AboutUs aboutUs;

    ScaleTouchListener(AboutUs aboutUs){
        this.aboutUs = aboutUs;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pressed views shrink to 85% and return to full size on release or cancel.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            v.setScaleX(0.85f);
            v.setScaleY(0.85f);
        }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            v.setScaleX(1f);
            v.setScaleY(1f);
        }
        return false;
    }

}
