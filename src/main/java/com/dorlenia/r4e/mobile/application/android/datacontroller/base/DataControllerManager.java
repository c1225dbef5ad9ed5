/*
 * Keeps one static registry of data controllers and calls clearContent on each of them when asked.
 */
package com.dorlenia.r4e.mobile.application.android.datacontroller.base;

import java.util.LinkedHashSet;
import java.util.Set;

public final class DataControllerManager
{
    /**
     * The LinkedHashSet ignores a second add of the same controller and clears controllers in the
     * order they registered; nothing is ever removed.
     */
    private static final Set<BaseDataController> mDataControllers = new LinkedHashSet<BaseDataController>();

    public static void registerDataController(BaseDataController dataController)
    {
        mDataControllers.add(dataController);
    }

    public static void clearDataControllers()
    {
        for (BaseDataController dataController : mDataControllers)
        {
            dataController.clearContent();
        }
    }
}
