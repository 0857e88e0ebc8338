// The launcher activity: builds the home screen and drives it from the remote.
package ru.brivotra.launcher;

import android.app.Activity;

public final class MainActivity extends Activity {
}
