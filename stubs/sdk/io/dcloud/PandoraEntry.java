package io.dcloud;

import android.app.Activity;

/*
 * Stand-in for the DCloud 5+ SDK activity io.dcloud.PandoraEntry (the runtime's entry activity
 * for a bundled web app). The app bundles none, so it shows nothing of its own.
 */
public class PandoraEntry extends Activity {
}
