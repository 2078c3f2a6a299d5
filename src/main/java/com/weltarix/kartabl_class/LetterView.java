/*
 * Empty activity that inherits only default Activity behavior.
 */
package com.weltarix.kartabl_class;

import android.app.Activity;

public class LetterView extends Activity {
}
