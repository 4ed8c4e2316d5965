/*
 * Base for API request classes. The constructor wires the context, a new APIManager, Prefs and the
 * two database singletons into protected fields. Subclasses use these to call endpoints and read
 * or write local state.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.common.util.Prefs;
import com.valtarel.sdk.db.APMSDB;
import com.valtarel.sdk.db.TASDB;

public class BaseRequest implements IAPMSConsts {

    /* CONTEXT */
    protected Context   mContext;

    /**
     * Each request object builds its own APIManager, while both databases come from shared
     * getInstance calls.
     */
    protected APIManager apiManager;

    /* REQUEST */
    protected boolean   isComplete;

    /* SHARED PREF */
    protected Prefs     mPrefs;

    /* DB */
    protected TASDB     mTasDB;
    protected APMSDB    mDB;

    /**************************************************
     *
     * CONSTRUCTOR
     *
     **************************************************/
    public BaseRequest(Context context) {
        mContext = context;

        /* API MANAGER INITIALIZE */
        apiManager = new APIManager(mContext);

        /* SHARED PREF INITIALIZE */
        mPrefs      = new Prefs(context);

        /* DB INIT */
        mTasDB      = TASDB.getInstance(context);
        mDB         = APMSDB.getInstance(context);
    }
}
