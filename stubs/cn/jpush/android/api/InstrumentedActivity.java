// Stand-in for the push service's SDK (JPush), which is not served: a plain Activity.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
