/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.jalrotro.kommander.activity.helper;

public abstract class AbstractHelper {
}
