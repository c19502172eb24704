package unnamed;

import android.app.Activity;

/** MainActivity's base: every call MainActivity makes on it is android.app.Activity's. */
public class BaseActivity extends Activity {
}
