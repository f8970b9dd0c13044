/*
 * Collects the distinct root views of the views returned by each ad session, ordered by h.d, and
 * hands each root with the stored delegate to a callback. a() rebuilds this list on every call and
 * is what the traversal method iterates. The JSON method returns the same result whatever view it
 * is given.
 */
package com.iab.omid.library.vungle.processor;

import android.view.View;

import com.iab.omid.library.vungle.utils.e;
import com.iab.omid.library.vungle.utils.h;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class c implements a {
    private final a a;

    public c(a delegate) {
        this.a = delegate;
    }

    ArrayList<View> a() {
        View rootView;
        ArrayList<View> rootViews = new ArrayList<>();
        com.iab.omid.library.vungle.internal.c sessionManager = com.iab.omid.library.vungle.internal.c.c();
        if (sessionManager != null) {
            Collection<com.iab.omid.library.vungle.adsession.a> adSessions = sessionManager.a();
            // Capacity grows with the session count, so 4 sessions give 11. An identity map
            // compares roots by reference, not by equals.
            IdentityHashMap<View, View> identityHashMap = new IdentityHashMap<>(((adSessions.size() * 2) + 3));
            for (com.iab.omid.library.vungle.adsession.a adSession : adSessions) {
                View adSessionView = adSession.c();
                // Skips null views, views failing h.g, null roots and roots already seen.
                if (adSessionView != null && h.g(adSessionView) && (rootView = adSessionView.getRootView()) != null && !identityHashMap.containsKey(rootView)) {
                    int index;
                    identityHashMap.put(rootView, rootView);
                    float rootZLevel = h.d(rootView);
                    // keep the list sorted by ascending z level
                    for (index = rootViews.size(); index > 0 && h.d(rootViews.get(index - 1)) > rootZLevel; index--) {
                    }
                    rootViews.add(index, rootView);
                }
            }
        }
        return rootViews;
    }

    @Override
    public JSONObject a(View parentView) {
        JSONObject parentRelative = com.iab.omid.library.vungle.utils.c.a(0, 0, 0, 0);
        com.iab.omid.library.vungle.utils.c.a(parentRelative, e.a());
        return parentRelative;
    }

    @Override
    public void a(View view, JSONObject jSONObject, a.a_2 callback, boolean z, boolean z2) {
        Iterator it = a().iterator();
        while (it.hasNext()) {
            callback.a((View) it.next(), this.a, jSONObject, z2);
        }
    }
}
