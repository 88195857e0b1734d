package com.pelsavio.tmmssuite.consumer.scanner.threat;

import android.support.v4.app.DialogFragment;

/**
 * Base of the scanner's dialog fragments, the dialog counterpart of {@link FragmentBase}.
 */
public class DialogFragmentBase extends DialogFragment {
}
