/*
 * A Volley NetworkImageView subclass that adds no behaviour; each of its three constructors only
 * passes its arguments to the matching superclass constructor.
 */
package com.garvetor.nf.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class MTPNetworkImageView extends NetworkImageView{
    /**
     * Creates a MTPNetworkImageView object
     */
    public MTPNetworkImageView(Context context) {
        super(context);
    }

    /**
     * Creates a MTPNetworkImageView object
     */
    public MTPNetworkImageView(Context context, AttributeSet attrs) {
        // Android layout inflation calls this two-argument form, which lets the view be declared
        // in XML.
        super(context, attrs);
    }

    /**
     * Creates a MTPNetworkImageView object
     */
    public MTPNetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
