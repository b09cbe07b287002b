package com.dalnera.talismans.core;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.dalnera.talismans.App;
import com.dalnera.talismans.util.ServerUrls;

public class RequestManager {

    private static RequestManager instance = null;
    private RequestQueue requestQueue;

    private RequestManager() {

    }

    /**
     * Synchronized so that concurrent first calls still create one instance.
     */
    public synchronized static RequestManager getInstance() {
        if (instance == null) instance = new RequestManager();
        return instance;
    }

    /**
     * Built on first use from the application context, so the queue outlives any activity.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            //getting the context and creating the queue
            requestQueue = Volley.newRequestQueue(App.appContext, new HurlStack(ServerUrls::rewrite));
        }
        //returning the request queue
        return requestQueue;
    }

    public <T> void addToQueue(Request<T> request) {
        // setting tag to the request
        request.setTag("VOLLEY");
        // accessing the RequestQueue through your singleton class.
        getRequestQueue().add(request);
    }
}
