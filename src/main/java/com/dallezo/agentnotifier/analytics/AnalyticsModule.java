package com.dallezo.agentnotifier.analytics;

import android.content.Context;

import com.dallezo.agentnotifier.BuildConfig;
import com.dallezo.agentnotifier.model.User;

import unnamed.auo;
import unnamed.lz;
import unnamed.ne;
import unnamed.nf;

public class AnalyticsModule {
    public AnalyticsModule() {
    }

    public AnalyticsManager providesAnalyticsManager(Context context, User activeUser, lz cleverTapAPI, auo segment) {
        return new AnalyticsManager(context,
            activeUser, cleverTapAPI);
    }

    public lz provideClevertap(Context context) {
        try {
            return lz.e(context);
        } catch (ne e) {
            e.printStackTrace();
        } catch (nf e) {
            e.printStackTrace();
        }
        return null;
    }

    public auo provideSegmentAnalytics(Context context) {

        auo segment;
        try {
            segment = new auo.a(context, "YOUR_SEGMENT_WRITE_KEY")
                .a("AgentApp")
                .a(BuildConfig.DEBUG_STATUS ? auo.b.DEBUG : auo.b.NONE)
                .a()
                .b();
            auo.a(segment);

        } catch (Exception e) {
            segment = null;
            e.printStackTrace();
        }
        return segment;
    }
}
