// Stand-in for CleverTap's CleverTapPermissionsNotSatisfied exception (com.clevertap.android.sdk.exceptions).
package com.clevertap.android.sdk.exceptions;

public class CleverTapPermissionsNotSatisfied extends Exception {
}
