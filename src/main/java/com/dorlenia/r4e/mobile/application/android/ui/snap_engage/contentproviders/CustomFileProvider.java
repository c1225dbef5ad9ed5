/*
 * Inherits everything from the AndroidX FileProvider and adds no behaviour of its own.
 */
package com.dorlenia.r4e.mobile.application.android.ui.snap_engage.contentproviders;

import androidx.core.content.FileProvider;

public class CustomFileProvider extends FileProvider {
}
