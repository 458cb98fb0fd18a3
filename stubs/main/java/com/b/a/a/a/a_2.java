// Stand-in for the data-report SDK that DataReportUtil calls: logs each report's code and
// pairs under the tag "DataReport" instead of sending them.
package com.b.a.a.a;

import android.util.Log;

import java.util.Map;

public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 a() {
        return instance;
    }

    public void a(String code, Map<String, String> params) {
        Log.i("DataReport", code + " " + params);
    }
}
