/*
 * Base type whose constructor registers every instance with DataControllerManager, so all of them
 * can be cleared together.
 */
package com.dorlenia.r4e.mobile.application.android.datacontroller.base;

public abstract class BaseDataController
{

    public BaseDataController()
    {
        DataControllerManager.registerDataController(this);
    }

    public abstract void clearContent();
}
