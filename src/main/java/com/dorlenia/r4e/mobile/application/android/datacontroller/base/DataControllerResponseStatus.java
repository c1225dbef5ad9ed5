/*
 * Plain holder for the result of a data controller operation: a success flag plus an error code
 * and an error message.
 */
package com.dorlenia.r4e.mobile.application.android.datacontroller.base;

public class DataControllerResponseStatus {

    public boolean isSuccessStatus;

    public int errorCode;

    public String errorMessage;

    public DataControllerResponseStatus(boolean aIsSuccessStatus, int aErrorCode, String aErrorMessage){
        this.isSuccessStatus = aIsSuccessStatus;
        this.errorCode = aErrorCode;
        this.errorMessage = aErrorMessage;
    }
}
