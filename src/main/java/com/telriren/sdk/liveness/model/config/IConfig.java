/*
 * Defines Parcelable config objects that validate themselves through check, which can throw
 * STException.
 */
package com.telriren.sdk.liveness.model.config;

import android.os.Parcelable;

import com.telriren.sdk.liveness.model.STException;

public interface IConfig extends Parcelable {

    boolean check() throws STException;


}
