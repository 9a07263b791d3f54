/*
 * Spinner adapter over a String array that draws both the closed spinner and its drop-down rows
 * from the same layout resource. Each row's text comes from the array, and its size is a fixed 10
 * pt converted to pixels by AdaptScreenUtils.
 */
package com.talralor.audiouapp.view.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talralor.library.utils.AdaptScreenUtils;

public class CustomSpinnerArrayAdapter extends ArrayAdapter<String> {
    private Context mContext;
    /**
     * This is the same array handed to the superclass, so positions from getCount line up with its
     * indices.
     */
    private String[] mStringArray;
    private int mtextViewResourceId;

    public CustomSpinnerArrayAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        mStringArray = objects;
        mtextViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(mtextViewResourceId, parent, false);
        }

        // The layout must contain a TextView with id android.R.id.text1, otherwise the cast or the
        // setText call fails.
        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        tv.setText(mStringArray[position]);
        // The size is passed in raw pixels, so the pt2Px result is used as it is and is not scaled
        // by the system font setting.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptScreenUtils.pt2Px(10));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(mtextViewResourceId, parent, false);
        }

        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        tv.setText(mStringArray[position]);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptScreenUtils.pt2Px(10));
        return view;
    }
}
