// Stand-in for CleverTap's CleverTapMetaDataNotFoundException (com.clevertap.android.sdk.exceptions).
package com.clevertap.android.sdk.exceptions;

public class CleverTapMetaDataNotFoundException extends Exception {
}
