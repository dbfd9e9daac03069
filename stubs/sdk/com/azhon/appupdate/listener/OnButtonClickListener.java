/*
 * Stand-in for the AppUpdate library's OnButtonClickListener: told which button of the update
 * dialog was pressed.
 */
package com.azhon.appupdate.listener;

public interface OnButtonClickListener {

    void onButtonClick(int id);
}
