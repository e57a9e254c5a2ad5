/*
 * Shows a float that counts up: animateTo runs an ObjectAnimator on the "number" property from 0
 * to the target over duration milliseconds, and each frame goes through setNumber, which stores
 * the value and shows it with one decimal place, so 36.57 appears as "36.6".
 */
package com.melraren.huihui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

public class CountView extends TextView {
    float number;
    int duration =1500;


    public CountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateTo(float number){
        ObjectAnimator countAnim = ObjectAnimator.ofFloat(this, "number", 0f, number);
        countAnim.setDuration(duration);
        countAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        countAnim.start();
    }

    public float getNumber(){
        return number;
    }

    public void setNumber(float number){
        this.number = number;
        setText(String.format("%1$.1f", number));
    }
}
