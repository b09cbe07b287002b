package com.dalnera.talismans.client;

import com.android.volley.VolleyError;
import com.dalnera.talismans.AppTestCase;
import com.dalnera.talismans.callbacks.VolleyCallback;
import com.dalnera.talismans.core.ApiClient;
import com.dalnera.talismans.model.Stats;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ApiClientTest extends AppTestCase {

    @Test
    public void statsAreWhatTheBackendCounted() throws Exception {
        List<Object> results = new ArrayList<>();
        ApiClient.getStats(USER_ID, new VolleyCallback<Stats>() {
            @Override
            public void onError(VolleyError volleyError) {
                results.add(volleyError);
            }

            @Override
            public void onSuccess(Stats stats) {
                results.add(stats);
            }
        });
        waitFor(() -> !results.isEmpty());
        Stats stats = (Stats) results.get(0);
        // ada's media slot was liked through the app by three users; she holds no shoutout slot.
        assertEquals(USER_ID, stats.getUser_id());
        assertEquals(3, stats.getFollow_cop_total_likes());
        assertEquals(3, stats.getLast_slot_likes());
        assertEquals(0, stats.getTotal_view_count());
    }
}
