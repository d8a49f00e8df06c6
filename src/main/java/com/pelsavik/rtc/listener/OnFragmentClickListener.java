/*
 * Callback that receives an integer position and a message string.
 */
package com.pelsavik.rtc.listener;

public interface OnFragmentClickListener {
    void onClick(int position,String msg);
}
